/*
 * Holds the three steps a contactless session can move to, fixed at construction and handed out
 * unchanged by the getters.
 */
package com.s.contactless;

import com.s.processing.Step;

/** The steps a contactless session moves to. */
public final class ContactlessSteps {

    private final Step timeout;
    private final Step completed;
    private final Step processingOptions;

    /**
     * Any argument may be null; nothing here checks them.
     */
    public ContactlessSteps(Step timeout, Step completed, Step processingOptions) {
        this.timeout = timeout;
        this.completed = completed;
        this.processingOptions = processingOptions;
    }

    public Step timeout() {
        return timeout;
    }

    public Step completed() {
        return completed;
    }

    public Step processingOptions() {
        return processingOptions;
    }
}
