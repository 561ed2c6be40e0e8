package com.s.tlv;

import com.s.codec.TlvParser;
import com.s.util.Bytes;
import com.s.util.Tags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A value that is a list of BER tags, such as the tags allowed in a data exchange. */
public class TagListResponse extends Response {

    public TagListResponse(int tag, Bytes value) {
        super(tag, value);
    }

    public List<Integer> getTags() {
        byte[] bytes = value.toByteArray();
        List<Integer> tags = new ArrayList<>();
        int position = 0;
        while (position < bytes.length) {
            int end = TlvParser.tagEnd(bytes, position);
            tags.add(Tags.toInt(Arrays.copyOfRange(bytes, position, end)));
            position = end;
        }
        return tags;
    }
}
