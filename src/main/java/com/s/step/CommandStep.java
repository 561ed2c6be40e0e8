/*
 * Base for steps that send a card command: sendCommand assembles the APDU from the command header
 * and the TLV-encoded data and posts it to the peer without waiting for a reply.
 */
package com.s.step;

import com.s.command.CommandType;
import com.s.kernel.KernelId;
import com.s.message.MessageBuilder;
import com.s.message.MessageFactory;
import com.s.payload.TlvPayload;
import com.s.tlv.CompositeResponse;
import com.s.util.Bytes;

/** A step that sends a card command through a kernel. */
public abstract class CommandStep implements com.s.processing.Step {

    protected final com.s.core.Kernel kernel;
    private final MessageFactory messageFactory = new MessageFactory();

    protected CommandStep(com.s.core.Kernel kernel) {
        this.kernel = kernel;
    }

    /** Posts the APDU: header, Lc, data, Le 00. */
    protected void sendCommand(CommandType type, KernelId from, com.s.core.Session session, KernelId to, CompositeResponse data) {
        Bytes body = data.getValue();
        // Example: an eight-byte body gives 80A80000, Lc 08, the body, then Le 00; Lc is the body
        // size cast to one byte. getHeader returns a copy, so appending here leaves the enum
        // untouched.
        Bytes apdu = Bytes.wrap(type.getHeader())
                .append(Bytes.wrap(new byte[]{(byte) body.size()}))
                .append(body)
                .append(Bytes.zeros(1));
        MessageBuilder builder = new MessageBuilder();
        builder.sender = from;
        builder.recipient = to;
        builder.payload = new TlvPayload(apdu);
        kernel.post(messageFactory.create(builder));
    }
}
