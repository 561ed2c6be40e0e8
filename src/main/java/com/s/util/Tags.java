package com.s.util;

/** Converts between BER tag bytes and int tags. */
public final class Tags {

    private Tags() {
    }

    /** 9F 1A gives 0x9F1A. */
    public static int toInt(byte[] tag) {
        int value = 0;
        for (byte b : tag) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** 0x9F1A gives 9F 1A; leading zero bytes are dropped. */
    public static byte[] toBytes(int tag) {
        int size = 4;
        while (size > 1 && (tag >>> (8 * (size - 1))) == 0) {
            size--;
        }
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = (byte) (tag >>> (8 * (size - 1 - i)));
        }
        return out;
    }
}
