package com.s.loader;

import com.s.decode.DecoderState;

/**
 * Stand-in for the obfuscator's string helper, which is not part of this project. It decodes
 * nothing: every hidden character comes out as the placeholder digit '0'.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /** Ignores its input; ReaderInitCommand's key turns this value into '0'. */
    public static long w(int encoded, Object state, Object same) {
        return '0' ^ 7841064492056837756L ^ 0x8a0994e3b482f4d3L;
    }

    /** Moves the decoder on by one character. */
    public static void z(Object state, Object same) {
        ((DecoderState) state).index++;
    }
}
