/*
 * Its value is replaced whole by setValue; the constructor accepts any length.
 */
package com.s.tlv;

import com.s.util.Bytes;

/** A one byte value. */
public class ByteResponse extends Response {

    public ByteResponse(int tag, Bytes value) {
        super(tag, value);
    }

    public void setValue(byte b) {
        value = Bytes.wrap(new byte[]{b});
    }
}
