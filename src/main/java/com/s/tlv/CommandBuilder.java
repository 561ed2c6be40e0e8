package com.s.tlv;

import com.s.util.Bytes;

/** Makes the response type that a tag holds. */
public final class CommandBuilder {

    private CommandBuilder() {
    }

    public static Response of(int tag, Bytes value) {
        switch (tag) {
            case 0xDF8127:
                return new NumericResponse(tag, value);
            case 0x9F5D:
                return new FlagResponse(tag, value);
            case 0x9F33:
                return new TwoByteResponse(tag, value);
            case 0xFF00000E:
                return new TagListResponse(tag, value);
            default:
                return new Response(tag, value);
        }
    }

    public static Response ofBytes(int tag, byte[] value) {
        return of(tag, Bytes.wrap(value));
    }

    /** An empty value; 9F33 starts as two zero bytes. */
    public static Response empty(int tag) {
        return of(tag, Bytes.zeros(tag == 0x9F33 ? 2 : 0));
    }
}
