package com.s.core;

/** A transaction session. */
public interface Session {
}
