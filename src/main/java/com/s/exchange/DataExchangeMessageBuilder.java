/*
 * Builds a data exchange request: the BER tag bytes become an int tag, CommandBuilder picks the
 * response class for it, and the profile becomes its value.
 */
package com.s.exchange;

import com.s.kernel.KernelId;
import com.s.message.Message;
import com.s.message.MessageBuilder;
import com.s.message.MessageFactory;
import com.s.payload.ResponsePayload;
import com.s.tlv.CommandBuilder;
import com.s.util.Bytes;
import com.s.util.Tags;

/** Builds a request to the data exchange kernel for one tag. */
public final class DataExchangeMessageBuilder {

    private final MessageFactory messageFactory = new MessageFactory();

    public Message build(Bytes profile, Bytes tag) {
        MessageBuilder builder = new MessageBuilder();
        builder.recipient = KernelId.DATA_EXCHANGE;
        // For example, tag bytes 9F 5D give 0x9F5D, which yields a FlagResponse holding the
        // profile.
        builder.payload = new ResponsePayload(CommandBuilder.of(Tags.toInt(tag.toByteArray()), profile));
        return messageFactory.create(builder);
    }
}
