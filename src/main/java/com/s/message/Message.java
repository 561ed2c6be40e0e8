/*
 * Carries sender, recipient, id and payload unchanged; the package-private constructor means
 * messages are made through MessageBuilder, and any field may be null or zero when the builder
 * left it unset.
 */
package com.s.message;

import com.s.kernel.KernelId;

/** A message between kernels. */
public final class Message {

    private final KernelId sender;
    private final KernelId recipient;
    private final int id;
    private final Payload payload;

    Message(KernelId sender, KernelId recipient, int id, Payload payload) {
        this.sender = sender;
        this.recipient = recipient;
        this.id = id;
        this.payload = payload;
    }

    public KernelId getSender() {
        return sender;
    }

    public KernelId getRecipient() {
        return recipient;
    }

    public int getId() {
        return id;
    }

    public Payload getPayload() {
        return payload;
    }
}
