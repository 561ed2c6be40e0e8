package com.s.session;

/** A session on a terminal. */
public class SessionBase implements com.s.core.Session {

    public Terminal terminal;
}
