package com.s.tlv;

import com.s.util.Bytes;

/** A tag with its value. */
public class Response {

    protected final int tag;
    protected Bytes value;

    public Response(int tag, Bytes value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public Bytes getValue() {
        return value;
    }

    /** The format of the tag's definition, binary when the tag is unknown. */
    public TagDefinition.Format getFormat() {
        TagDefinition definition = TagDefinitions.find(tag);
        return definition == null ? TagDefinition.Format.BINARY : definition.getFormat();
    }
}
