package com.s.tlv;

import com.s.util.Bytes;

/** A value read as a flag. */
public class FlagResponse extends Response {

    public FlagResponse(int tag, Bytes value) {
        super(tag, value);
    }

    /** True when any bit of the value is set. */
    public boolean isSet() {
        for (byte b : value.toByteArray()) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }
}
