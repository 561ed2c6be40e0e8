package com.s.config;

/** What a command works with. */
public final class CommandConfig {

    public int primaryTag;
    public int[] outputTags;
    public com.s.session.Terminal terminal;
    public com.s.flow.Flow flow;
}
