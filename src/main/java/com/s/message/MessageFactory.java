package com.s.message;

import java.util.concurrent.atomic.AtomicInteger;

/** Builds messages, each with the next id. */
public final class MessageFactory {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    public Message create(MessageBuilder builder) {
        builder.id = NEXT_ID.incrementAndGet();
        return builder.build();
    }
}
