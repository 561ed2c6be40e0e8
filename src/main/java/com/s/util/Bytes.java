/*
 * A byte buffer that wraps its array without copying and grows by replacing it: append builds a
 * longer array and swaps it in, so every holder of the same Bytes sees the change. toByteArray
 * hands out copies.
 */
package com.s.util;

import java.util.Arrays;

/** A growable byte buffer. */
public final class Bytes {

    private byte[] data;

    private Bytes(byte[] data) {
        this.data = data;
    }

    public static Bytes wrap(byte[] data) {
        return new Bytes(data);
    }

    public static Bytes zeros(int size) {
        return new Bytes(new byte[size]);
    }

    public static Bytes fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Two hex digits per byte; an odd final digit is dropped, so "9F38" gives 9F 38.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new Bytes(out);
    }

    public String toHex() {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Uppercase, two digits per byte, so 0x0A prints as 0A.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    public int size() {
        return data.length;
    }

    public boolean isEmpty() {
        return data.length == 0;
    }

    /** Adds the other buffer's bytes to the end of this one. */
    public Bytes append(Bytes other) {
        byte[] joined = Arrays.copyOf(data, data.length + other.data.length);
        System.arraycopy(other.data, 0, joined, data.length, other.data.length);
        data = joined;
        return this;
    }

    /** The obfuscated accessor: args are {Bytes, Integer index}; returns the Byte at that index. */
    public static Object dispatch(int key1, int id, int key2, int id2, int key3, Object[] args, int key4) {
        // Reads the backing array directly at the boxed index and returns the byte boxed; a bad
        // index throws ArrayIndexOutOfBoundsException.
        return ((Bytes) args[0]).data[(Integer) args[1]];
    }
}
