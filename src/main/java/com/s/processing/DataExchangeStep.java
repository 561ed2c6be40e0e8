/*
 * Answers a data request from the connection. It parses the requested TLV list and picks each
 * entry that has no stored value and whose definition is terminal-sourced and used for data
 * exchange. Tags allowed by terminal list -16777202 are fetched through connector.request with a
 * message from the exchange kernel's builder, and the results are stored in terminal data. A
 * TimeoutThread bounds that loop; onTimeout sets stopped and posts a cancel, after which start
 * returns without a reply. Otherwise each requested entry is filled from the stores, or with
 * zeros, and posted back with the request's sender, recipient and id. Failures inside the main try
 * go to listener.onError.
 */
package com.s.processing;

import com.s.payload.TlvPayload;
import com.s.payload.ResponsePayload;
import com.s.tlv.TagDefinition;
import com.s.tlv.TagDefinitions;
import com.s.tlv.TagListResponse;
import com.s.tlv.Response;
import com.s.tlv.CommandBuilder;
import com.s.tlv.NumericResponse;
import com.s.tlv.TlvEntry;

import java.util.ArrayList;
import java.util.List;

public final class DataExchangeStep implements Step, com.s.timeout.TimeoutListener {

    private final com.s.core.Kernel connector;
    private com.s.logging.Logger logger = com.s.logging.Logger.create("ContactlessReaderSdk::core", this.getClass().getSimpleName(), "3.0.4");
    private TimeoutThread timer;
    private com.s.message.Message connection;
    private com.s.core.Session session;
    private com.s.flow.StepListener listener;
    private List<Integer> allowedTags;
    private List<TlvEntry> tlvEntries;
    private ArrayList<TlvEntry> dataExchangeItems = new ArrayList<>();
    private com.s.data.DataStore store;
    /**
     * Set by onTimeout, which the timer may call from another thread; volatile lets the request
     * loop see the change.
     */
    private volatile boolean stopped;

    public DataExchangeStep(com.s.core.Kernel kernel) {
        this.connector = kernel;
        this.stopped = false;
    }

    @Override
    public final void start(com.s.message.Message connection, com.s.core.Session session, com.s.flow.StepListener listener) {

        this.session = session;
        this.connection = connection;
        this.listener = listener;

        store = this.connector.getDataStore();

        // The cast is outside the try, so a payload that is not a ResponsePayload throws to the
        // caller instead of reaching listener.onError.
        ResponsePayload responsePayload = (ResponsePayload) connection.getPayload();
        Response tlvResponse = responsePayload.response;
        try {
            // The timeout is terminal tag 14647591 read as hex, e.g. bytes 01 F4 give 500. A parse
            // failure, as for the empty value when the tag is absent, reaches listener.onError.
            Response timeoutResponse = (NumericResponse) this.store.getTerminalData().get(Integer.valueOf(14647591));
            if (timeoutResponse == null) {
                timeoutResponse = (NumericResponse) CommandBuilder.empty(14647591);
            }
            String timeoutHex = timeoutResponse.getValue().toHex();
            long timeoutValue = Long.parseLong(timeoutHex, 16);
            timer = new TimeoutThread(timeoutValue, this);

            TagListResponse tagListResponse = (TagListResponse) this.store.getTerminalData().get(Integer.valueOf(-16777202));
            if (tagListResponse != null) {
                // If the tag list is absent, allowedTags stays as before and starts out null, so
                // no tag is then requested.
                allowedTags = tagListResponse.getTags();
            }

            List<TlvEntry> tlvs;
            if (tlvResponse != null) {
                tlvs = tlvEntries = com.s.codec.TlvParser.parse(tlvResponse.getValue());

                // Collect terminal data exchange tags that have no stored value
                for (TlvEntry tlv : tlvs) {
                    com.s.util.Bytes tag = tlv.getTag();
                    if (findStoredValue(tag) == null) {
                        // The tag bytes are read as one unsigned hex number; for example, bytes 9F
                        // 1A become 0x9F1A.
                        TagDefinition definition = TagDefinitions.find(Integer.parseUnsignedInt(tag.toHex(), 16));
                        if (definition != null && definition.getSource() == TagDefinition.Source.TERMINAL && definition.getUsages().contains(TagDefinition.Usage.DATA_EXCHANGE)) {
                            dataExchangeItems.add(tlv);
                        }
                    }
                }

                if (!this.dataExchangeItems.isEmpty()) {

                    // Look up the ProcessMessageBuilder for the session's kernel
                    com.s.session.SessionBase exchangeSession = (ProcessingSession) this.session;
                    com.s.kernel.KernelId exchangeKernel = exchangeSession.terminal.getExchangeKernel();
                    // The SecurityException thrown below is a RuntimeException, so the catch
                    // (Exception) at the end passes it to listener.onError before the timer has
                    // started.
                    if (!com.s.builder.ProcessMessageBuilders.BY_KERNEL.containsKey(exchangeKernel)) {
                        Object[] errorArgs = {"Security Incident : Failed to build ProcessMessageBuilder."};

                        Throwable t;
                        try {
                            t = SecurityException.class.getDeclaredConstructor(new Class[] { String.class }).newInstance(errorArgs);
                        } catch (Throwable th) {
                            Throwable cause = th.getCause();
                            if (cause != null) {
                                throw sneakyThrow(cause);
                            }
                            throw sneakyThrow(th);
                        }
                        throw sneakyThrow(t);
                    }
                    com.s.exchange.DataExchangeMessageBuilder messageBuilder =
                            (com.s.exchange.DataExchangeMessageBuilder) com.s.builder.ProcessMessageBuilders.BY_KERNEL.get(exchangeKernel);

                    // Request each allowed data exchange tag
                    timer.start();

                    for (TlvEntry tlv : dataExchangeItems) {
                        // The flag is checked only between requests; a request already under way
                        // in connector.request is not interrupted.
                        if (stopped)
                            break;

                        com.s.util.Bytes tagBytes = tlv.getTag();

                        if (this.allowedTags != null && allowedTags.contains(com.s.util.Tags.toInt(tagBytes.toByteArray()))) {
                            // Build message
                            com.s.message.Message message = messageBuilder.build(exchangeSession.terminal.getProfile(), tlv.getTag());
                            com.s.message.Payload replyPayload = connector.request(message).getPayload();
                            com.s.util.Bytes tlvData = ((TlvPayload) replyPayload).data;

                            if (tlvData == null)
                                tlvData = com.s.util.Bytes.zeros(tlv.getTag().size());

                            // Add data to store
                            this.store.getTerminalData().put(CommandBuilder.ofBytes(com.s.util.Tags.toInt(tlv.getTag().toByteArray()), tlvData.toByteArray()));
                        }
                    }

                    timer.clock.cancel();
                    timer.clock.purge();
                    // The flag is cleared so a later start begins unstopped; no reply is posted,
                    // because onTimeout has already posted a cancel.
                    if (stopped) {
                        stopped = false;
                        return;
                    }
                }
            }

            // Construct TLV list
            com.s.util.Bytes replyData;

            if (tlvResponse != null) {

                // The list is parsed again so that requests with no data-exchange items, which
                // skip the block above, also get a reply.
                tlvs = com.s.codec.TlvParser.parse(tlvResponse.getValue());
                replyData = com.s.util.Bytes.zeros(0);

                for (TlvEntry entry : tlvs) {
                    // The length byte is masked to 0 to 255, so a negative byte value such as -1
                    // becomes 255.
                    int length = entry.getLength() & 0x000000FF;
                    Response element = findStoredValue(entry.getTag());
                    if (element == null) {
                        // Entries with no stored value still take their full length in zeros, so
                        // the reply keeps the requested layout.
                        replyData.append(com.s.util.Bytes.zeros(length));
                        continue;
                    }
                    replyData.append(com.s.codec.TlvEncoder.fit(element.getValue(), length, element.getFormat()));
                }
            } else {
                // With no request TLV the reply carries an empty payload.
                replyData = com.s.util.Bytes.wrap(new byte[0]);
            }

            com.s.message.MessageBuilder reply = new com.s.message.MessageBuilder();
            reply.sender = this.connection.getSender();
            reply.recipient = this.connection.getRecipient();
            // The reply reuses the request's id, so the peer can match it to its request.
            reply.id = this.connection.getId();
            reply.payload = new TlvPayload(replyData);
            connector.post(reply.build());
            return;
        } catch (Exception e) {
            // Failures inside the try reach the listener instead of the caller. A started timer
            // is cancelled, so it posts no cancel after the error.
            if (timer != null && timer.clock != null) {
                timer.clock.cancel();
            }
            this.listener.onError(this.connection, e);
        }
        return;
    }

    /**
     * Looks in terminal, then card, then output data and returns the first non-empty value, or
     * null. Only the card branch checks getValue for null; in the other two, an entry with a null
     * value would throw.
     */
    private Response findStoredValue(com.s.util.Bytes tagBytes) {
        Integer tagName = com.s.util.Tags.toInt(tagBytes.toByteArray());
        Response stored;
        if (this.store.getTerminalData().get(tagName) != null
                && !this.store.getTerminalData().get(tagName).getValue().isEmpty()) {
            stored = this.store.getTerminalData().get(tagName);
        } else if (this.store.getCardData().get(tagName) != null
                && this.store.getCardData().get(tagName).getValue() != null
                && !this.store.getCardData().get(tagName).getValue().isEmpty()) {
            stored = this.store.getCardData().get(tagName);
        } else if (this.store.getOutputData().get(tagName) != null
                && !this.store.getOutputData().get(tagName).getValue().isEmpty()) {
            stored = this.store.getOutputData().get(tagName);
        } else {
            stored = null;
        }

        return stored;
    }

    @Override
    public final void onTimeout() {
        // The flag is set before the cancel is posted, so the loop stops before its next request.
        stopped = true;
        com.s.message.MessageBuilder cancel = new com.s.message.MessageBuilder();
        cancel.sender = this.connection.getSender();
        cancel.recipient = this.connection.getRecipient();
        cancel.id = this.connection.getId();
        cancel.payload = new com.s.payload.CancelPayload();
        connector.post(cancel.build());
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
