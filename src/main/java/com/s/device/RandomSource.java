/*
 * Supplies unpredictable bytes from SecureRandom.
 */
package com.s.device;

import java.security.SecureRandom;

/** Unpredictable bytes. */
public class RandomSource {

    private final SecureRandom random = new SecureRandom();

    /**
     * Each call fills a new four-byte array.
     */
    public byte[] nextBytes() {
        byte[] bytes = new byte[4];
        random.nextBytes(bytes);
        return bytes;
    }
}
