package com.s.decode;

/** The string decoder's state. */
public final class DecoderState {

    public int seed;
    public int index;
}
