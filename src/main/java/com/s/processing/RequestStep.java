/*
 * Runs one request and reply round with the peer: start reads a card tag from the shared store,
 * has the subclass build the request, waits through Kernel.request, then routes the reply payload
 * to onResult or a missing reply to handleTimeout. Subclasses may use wrap and sendOutcome to
 * build and post messages.
 */
package com.s.processing;

import com.s.core.Kernel;
import com.s.data.DataStore;
import com.s.flow.StepListener;
import com.s.kernel.KernelId;
import com.s.message.Message;
import com.s.message.MessageBuilder;
import com.s.message.MessageFactory;
import com.s.message.Payload;
import com.s.payload.ResponsePayload;
import com.s.tlv.Response;

/** A step that sends one card tag to a kernel and handles the reply or its absence. */
public abstract class RequestStep implements Step {

    protected final Kernel kernel;
    protected final DataStore context;
    /**
     * Every factory draws ids from one shared counter, so ids stay distinct across steps.
     */
    protected final MessageFactory messageFactory = new MessageFactory();
    private final int tag;

    protected RequestStep(Kernel kernel, int tag) {
        this.kernel = kernel;
        this.context = kernel.getDataStore();
        this.tag = tag;
    }

    @Override
    public void start(Message message, com.s.core.Session session, StepListener listener) {
        try {
            // The tag may be absent, in which case buildRequest receives null; request blocks up
            // to the kernel's timeout, and a peer failure escapes as IllegalStateException.
            Message reply = kernel.request(buildRequest(context.getCardData().get(tag)));
            if (reply == null) {
                handleTimeout(listener);
            } else {
                onResult(reply.getPayload());
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting, so callers up the stack still see it.
            Thread.currentThread().interrupt();
            listener.onError(message, e);
        }
    }

    public abstract Message buildRequest(Response response) throws InterruptedException;

    public abstract void handleTimeout(StepListener listener);

    public abstract void onResult(Payload result);

    /** A message to the kernel that carries the response. */
    protected MessageBuilder wrap(KernelId recipient, Response response) {
        MessageBuilder builder = new MessageBuilder();
        builder.recipient = recipient;
        builder.payload = new ResponsePayload(response);
        return builder;
    }

    protected void sendOutcome(Payload outcome) {
        MessageBuilder builder = new MessageBuilder();
        builder.payload = outcome;
        kernel.post(messageFactory.create(builder));
    }
}
