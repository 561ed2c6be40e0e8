package com.s.codec;

import com.s.tlv.TagDefinition;
import com.s.util.Bytes;

import java.util.Arrays;

/** Fits a value to the length a data object list asks for. */
public final class TlvEncoder {

    private TlvEncoder() {
    }

    /**
     * Numeric values are right-aligned: padded on the left with zeros, or cut to their rightmost
     * digits. Other values are left-aligned: padded on the right with 00, or cut on the right.
     */
    public static Bytes fit(Bytes value, int length, TagDefinition.Format format) {
        byte[] bytes = value.toByteArray();
        if (format != TagDefinition.Format.NUMERIC) {
            return Bytes.wrap(Arrays.copyOf(bytes, length));
        }
        byte[] out = new byte[length];
        int kept = Math.min(length, bytes.length);
        System.arraycopy(bytes, bytes.length - kept, out, length - kept, kept);
        return Bytes.wrap(out);
    }
}
