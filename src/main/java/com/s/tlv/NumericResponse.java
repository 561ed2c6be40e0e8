package com.s.tlv;

import com.s.util.Bytes;

/** A numeric value, such as the data exchange timeout. */
public class NumericResponse extends Response {

    public NumericResponse(int tag, Bytes value) {
        super(tag, value);
    }
}
