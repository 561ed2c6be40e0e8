/*
 * A mutable holder whose fields are filled one by one before build.
 */
package com.s.message;

import com.s.kernel.KernelId;

/** Collects a message's parts. */
public final class MessageBuilder {

    public KernelId sender;
    public KernelId recipient;
    public int id;
    public Payload payload;

    /**
     * id stays 0 unless MessageFactory set it first.
     */
    public Message build() {
        return new Message(sender, recipient, id, payload);
    }
}
