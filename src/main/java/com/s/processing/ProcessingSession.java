package com.s.processing;

/** A session that processes a transaction. */
public class ProcessingSession extends com.s.session.SessionBase {
}
