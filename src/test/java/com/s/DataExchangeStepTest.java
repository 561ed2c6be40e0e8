/*
 * Tests a step that answers a tag-list request. Held tags come from the store, and allowed
 * terminal tags missing from it are fetched from a peer. The reply carries each value fitted to
 * its requested length, in request order. The kernel's peer records every message and answers
 * fetches from a fixed table after a settable delay, while the listener collects reported errors.
 * Most tests seed the timeout and allowed-tag list through start before running the step; the last
 * two check value fitting and long-form length parsing on their own.
 */
package com.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.s.codec.TlvEncoder;
import com.s.codec.TlvParser;
import com.s.core.Kernel;
import com.s.data.DataStore;
import com.s.flow.StepListener;
import com.s.kernel.KernelId;
import com.s.message.Message;
import com.s.message.MessageBuilder;
import com.s.payload.CancelPayload;
import com.s.payload.ResponsePayload;
import com.s.payload.TlvPayload;
import com.s.processing.DataExchangeStep;
import com.s.processing.ProcessingSession;
import com.s.processing.Step;
import com.s.session.Terminal;
import com.s.tlv.CommandBuilder;
import com.s.tlv.TagDefinition.Format;
import com.s.tlv.TlvEntry;
import com.s.util.Bytes;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class DataExchangeStepTest {

    /**
     * Shared by the kernel and the step, and kept across repeated start calls within one test, so
     * a value fetched or put earlier counts as held later.
     */
    private final DataStore store = new DataStore();
    /** Messages the peer received. */
    private final List<Message> received = new CopyOnWriteArrayList<>();
    /**
     * Filled only by the listener's onError; tests check the type of the first entry.
     */
    private final List<Exception> errors = new CopyOnWriteArrayList<>();
    /**
     * The peer's answer for each fetchable tag; 9F02's answer is 3 bytes, shorter than the 6 bytes
     * requested in the tests.
     */
    private final Map<Integer, String> answers = Map.of(0x9F02, "001234", 0x9F1A, "0826");
    /**
     * Zero unless a test raises it, so fetches are normally answered at once.
     */
    private long answerDelay;

    /** Answers data exchange requests from its table, after answerDelay ms. */
    private final Kernel kernel = new Kernel(store, m -> {
        // Recorded before the payload check, so fetches, cancels and the final reply all count
        // towards received.size().
        received.add(m);
        // Only fetch requests carry a ResponsePayload; a TlvPayload reply or a CancelPayload gets
        // no answer.
        if (!(m.getPayload() instanceof ResponsePayload)) {
            return null;
        }
        try {
            Thread.sleep(answerDelay);
        } catch (InterruptedException e) {
            return null;
        }
        MessageBuilder reply = new MessageBuilder();
        // Looked up by the tag of the fetched command, e.g. 9F1A gives "0826".
        reply.payload = new TlvPayload(Bytes.fromHex(answers.get(((ResponsePayload) m.getPayload()).response.getTag())));
        return reply.build();
    }, 2000);

    private final StepListener listener = new StepListener() {
        @Override
        public void proceed(Step step) {
        }

        @Override
        public void onError(Message message, Exception error) {
            errors.add(error);
        }
    };

    /**
     * Wraps the list in a DF8106 command with id 42; e.g. "9F0206" asks for tag 9F02 with 6 bytes.
     */
    private Message request(String list) {
        MessageBuilder builder = new MessageBuilder();
        builder.sender = KernelId.CONTACTLESS;
        builder.recipient = KernelId.DATA_EXCHANGE;
        builder.id = 42;
        builder.payload = new ResponsePayload(CommandBuilder.of(0xDF8106, Bytes.fromHex(list)));
        return builder.build();
    }

    private void start(KernelId exchangeKernel, String timeout, Message request) {
        // DF8127 holds the step's timeout, and FF00000E lists the only terminal tags the step may
        // fetch.
        store.getTerminalData().put(CommandBuilder.of(0xDF8127, Bytes.fromHex(timeout)));
        store.getTerminalData().put(CommandBuilder.of(0xFF00000E, Bytes.fromHex("9F029F1A")));
        ProcessingSession session = new ProcessingSession();
        session.terminal = new Terminal(KernelId.CONTACTLESS, exchangeKernel, Bytes.fromHex("01"), Bytes.zeros(0));
        new DataExchangeStep(kernel).start(request, session, listener);
    }

    private Message last() {
        return received.get(received.size() - 1);
    }

    @Test
    public void fetchesMissingTerminalTagsAndRepliesInRequestOrder() {
        store.getCardData().put(CommandBuilder.of(0x5F2D, Bytes.fromHex("656E66")));
        store.getOutputData().put(CommandBuilder.of(0x9F37, Bytes.fromHex("11223344")));
        // 5F2D and 9F37 are held, 9F02 and 9F1A must be fetched, and 9F03 is neither held nor
        // allowed.
        Message request = request("9F0206" + "9F1A02" + "5F2D02" + "9F3704" + "9F0306");

        start(KernelId.DATA_EXCHANGE, "07D0", request);

        // 9F03 is a data exchange tag, but not an allowed one: it is not fetched.
        assertEquals(3, received.size());
        assertEquals(KernelId.DATA_EXCHANGE, received.get(0).getRecipient());
        // The store keeps the fetched value as answered, 3 bytes, and fitting happens only in the
        // reply.
        assertEquals("001234", store.getTerminalData().get(0x9F02).getValue().toHex());
        Message reply = last();
        assertEquals(List.of(KernelId.CONTACTLESS, KernelId.DATA_EXCHANGE, 42), List.of(reply.getSender(), reply.getRecipient(), reply.getId()));
        // Each value is fitted to its requested length: numeric 001234 is left-padded to 6 bytes,
        // 656E66 is cut to 2, and the unknown 9F03 becomes 6 zero bytes.
        assertEquals("000000001234" + "0826" + "656E" + "11223344" + "000000000000",
                ((TlvPayload) reply.getPayload()).data.toHex());
    }

    @Test
    public void cancelsInsteadOfReplyingWhenTheFetchOutlastsTheTimeout() {
        // The peer now takes 400 ms per fetch, against a timeout of 0x0064 = 100 from DF8127.
        answerDelay = 400;

        start(KernelId.DATA_EXCHANGE, "0064", request("9F0206" + "9F1A02"));

        // The first fetch completes; the timeout stops the second and posts no reply.
        assertEquals(2, received.size());
        assertTrue(received.get(1).getPayload() instanceof CancelPayload);
        // The cancel keeps the request's id, 42.
        assertEquals(42, received.get(1).getId());
    }

    @Test
    public void looksUpTheExchangeKernelOnlyWhenSomethingIsFetched() {
        // All held: the reply comes without a lookup of the missing exchange kernel.
        store.getTerminalData().put(CommandBuilder.of(0x9F02, Bytes.fromHex("000000000100")));
        // A null exchange kernel is harmless here because 9F02 is already held.
        start(null, "07D0", request("9F0206"));
        assertEquals("000000000100", ((TlvPayload) last().getPayload()).data.toHex());

        // A tag to fetch without a builder for the exchange kernel: a SecurityException, no reply.
        received.clear();
        // 9F1A is not held, so the step must look up the exchange kernel, and the failure goes to
        // the listener instead of being thrown.
        start(null, "07D0", request("9F1A02"));
        assertTrue(received.isEmpty());
        assertTrue(errors.get(0) instanceof SecurityException);
    }

    @Test
    public void reportsAnAbsentTimeoutToTheListener() {
        // start is bypassed, so DF8127 is absent and reading the timeout fails before anything is
        // sent.
        new DataExchangeStep(kernel).start(request("9F0206"), new ProcessingSession(), listener);
        assertTrue(received.isEmpty());
        assertTrue(errors.get(0) instanceof NumberFormatException);
    }

    @Test
    public void fitsValuesByTheirFormat() {
        // NUMERIC keeps the rightmost bytes when too long; BINARY pads zeros on the right when too
        // short.
        assertEquals("3456", TlvEncoder.fit(Bytes.fromHex("123456"), 2, Format.NUMERIC).toHex());
        assertEquals("ABCD00", TlvEncoder.fit(Bytes.fromHex("ABCD"), 3, Format.BINARY).toHex());
    }

    @Test
    public void parsesLongFormLengths() {
        // The input holds only tag and length pairs with no values, and each entry still parses:
        // 81 80 gives 128, and 82 01 2C gives 0x012C = 300.
        List<TlvEntry> entries = TlvParser.parse(Bytes.fromHex("9F028180" + "DF811182012C" + "5F2D02"));
        assertEquals(3, entries.size());
        assertEquals("DF8111", entries.get(1).getTag().toHex());
        assertEquals(128, entries.get(0).getLength());
        assertEquals(300, entries.get(1).getLength());
        assertEquals(2, entries.get(2).getLength());
    }
}
