package com.s.logging;

/** The log of one class of the SDK; nothing is written to it yet. */
public final class Logger {

    public static Logger create(String sdk, String name, String version) {
        return new Logger();
    }
}
