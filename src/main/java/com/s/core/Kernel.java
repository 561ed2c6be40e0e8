package com.s.core;

import com.s.data.DataStore;
import com.s.message.Message;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.UnaryOperator;

/** The connection to the other kernels and the card, which the caller hands in as the peer. */
public final class Kernel {

    private final DataStore dataStore;
    private final UnaryOperator<Message> peer;
    private final long timeoutMillis;

    public Kernel(DataStore dataStore, UnaryOperator<Message> peer, long timeoutMillis) {
        this.dataStore = dataStore;
        this.peer = peer;
        this.timeoutMillis = timeoutMillis;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    /** Hands the message to the peer; a reply is not awaited. */
    public void post(Message message) {
        peer.apply(message);
    }

    /** Hands the message to the peer and returns its reply, or null when none comes in time. */
    public Message request(Message message) throws InterruptedException {
        FutureTask<Message> reply = new FutureTask<>(() -> peer.apply(message));
        Thread thread = new Thread(reply, "kernel-request");
        thread.setDaemon(true);
        thread.start();
        try {
            return reply.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            reply.cancel(true);
            return null;
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }
}
