package com.s.tlv;

import com.s.util.Bytes;

/** One entry of a data object list: a tag and the length asked for. */
public final class TlvEntry {

    private final Bytes tag;
    private final int length;

    public TlvEntry(Bytes tag, int length) {
        this.tag = tag;
        this.length = length;
    }

    public Bytes getTag() {
        return tag;
    }

    public int getLength() {
        return length;
    }
}
