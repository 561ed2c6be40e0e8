package com.s.tlv;

import com.s.util.Bytes;

/** A two byte value whose bytes are set one at a time. */
public class TwoByteResponse extends Response {

    public TwoByteResponse(int tag, Bytes value) {
        super(tag, value);
    }

    public void setFirst(byte first) {
        set(0, first);
    }

    public void setSecond(byte second) {
        set(1, second);
    }

    private void set(int index, byte b) {
        byte[] bytes = value.toByteArray();
        bytes[index] = b;
        value = Bytes.wrap(bytes);
    }
}
