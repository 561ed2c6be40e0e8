/*
 * Wraps the terminal configuration bytes as a TLV payload addressed to the contactless kernel,
 * leaving the sender unset.
 */
package com.s.contactless;

import com.s.kernel.KernelId;
import com.s.message.Message;
import com.s.message.MessageBuilder;
import com.s.message.MessageFactory;
import com.s.payload.TlvPayload;
import com.s.util.Bytes;

/** Builds the message that starts the contactless kernel. */
public final class ContactlessMessageBuilder {

    private final MessageFactory messageFactory = new MessageFactory();

    public Message build(Bytes configuration) {
        MessageBuilder builder = new MessageBuilder();
        builder.recipient = KernelId.CONTACTLESS;
        builder.payload = new TlvPayload(configuration);
        // The factory stamps the next id from a counter shared by all factories.
        return messageFactory.create(builder);
    }
}
