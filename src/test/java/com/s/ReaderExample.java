/*
 * Runs one pass of the reader as a printed example with no assertions. A static peer prints each
 * posted message and answers fetch requests: data exchange fetches come from a fixed table, and
 * any other request gets filler bytes per parsed entry. run seeds the store, starts the reader
 * init command with a listener that starts each proceeded step on the same session, then sends one
 * data exchange request.
 */
package com.s;

import com.s.codec.TlvParser;
import com.s.config.CommandConfig;
import com.s.contactless.Application;
import com.s.contactless.ContactlessReaderSession;
import com.s.contactless.ContactlessSession;
import com.s.contactless.ContactlessSteps;
import com.s.contactless.GetProcessingOptionsStep;
import com.s.core.Kernel;
import com.s.data.DataStore;
import com.s.device.RandomSource;
import com.s.emv.ReaderInitCommand;
import com.s.flow.Flow;
import com.s.flow.StepListener;
import com.s.kernel.KernelId;
import com.s.message.Message;
import com.s.message.MessageBuilder;
import com.s.payload.ResponsePayload;
import com.s.payload.TlvPayload;
import com.s.processing.DataExchangeStep;
import com.s.processing.Step;
import com.s.session.Terminal;
import com.s.tlv.CommandBuilder;
import com.s.tlv.Response;
import com.s.tlv.TlvEntry;
import com.s.util.Bytes;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's example: one run of the flow, with a small peer for the other kernels and the card. */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {

    /**
     * Answers for data exchange fetches; 9F02's 6-byte value already matches the length the
     * example requests.
     */
    private static final Map<Integer, String> TERMINAL_TABLE = Map.of(0x9F02, "000000001500", 0x9F1A, "0826");

    /** The other side: prints each message and answers the requests. */
    private static Message peer(Message message) {
        Object payload = message.getPayload();
        // Shows a TlvPayload's data or a ResponsePayload's command value in hex, and an empty body
        // for anything else.
        String body = payload instanceof TlvPayload ? ((TlvPayload) payload).data.toHex()
                : payload instanceof ResponsePayload ? ((ResponsePayload) payload).response.getValue().toHex() : "";
        System.out.println("peer <- " + message.getRecipient() + " #" + message.getId() + " "
                + payload.getClass().getSimpleName() + " " + body);
        // Only requests get an answer; everything else is printed and dropped.
        if (!(payload instanceof ResponsePayload)) {
            return null;
        }
        Response response = ((ResponsePayload) payload).response;
        MessageBuilder reply = new MessageBuilder();
        if (message.getRecipient() == KernelId.DATA_EXCHANGE) {
            reply.payload = new TlvPayload(Bytes.fromHex(TERMINAL_TABLE.get(response.getTag())));
        } else {
            // The primary kernel answers each entry of the card's list with that many bytes of its length.
            Bytes data = Bytes.zeros(0);
            // Each entry gets its length in bytes, each byte holding that length; e.g. "9F6604"
            // yields 04040404.
            for (TlvEntry entry : TlvParser.parse(response.getValue())) {
                byte[] value = new byte[entry.getLength()];
                java.util.Arrays.fill(value, (byte) entry.getLength());
                // Relies on append growing data in place, since the result of the call is not
                // kept.
                data.append(Bytes.wrap(value));
            }
            reply.payload = new TlvPayload(data);
        }
        return reply.build();
    }

    @Test
    public void run() {
        DataStore store = new DataStore();
        Kernel kernel = new Kernel(store, ReaderExample::peer, 1000);
        // Card list 9F38 names 9F66 and 9F37, with 4 bytes each.
        store.getCardData().put(CommandBuilder.of(0x9F38, Bytes.fromHex("9F66049F3704")));
        // Timeout 0x01F4 = 500; FF00000E allows fetching only 9F02 and 9F1A.
        store.getTerminalData().put(CommandBuilder.of(0xDF8127, Bytes.fromHex("01F4")));
        store.getTerminalData().put(CommandBuilder.of(0xFF00000E, Bytes.fromHex("9F029F1A")));
        Terminal terminal = new Terminal(KernelId.CONTACTLESS, KernelId.DATA_EXCHANGE, Bytes.fromHex("01"), Bytes.fromHex("9F3501229F4005F000F0A001"));

        Step done = (message, session, listener) -> System.out.println("flow: processing options sent");
        ContactlessSession session = new ContactlessSession();
        session.terminal = terminal;
        session.application = new Application(KernelId.CONTACTLESS);
        // The first step only prints a timeout notice; the other two are the processing-options
        // step and the final print.
        session.steps = new ContactlessSteps((m, s, l) -> System.out.println("flow: timed out"), new GetProcessingOptionsStep(kernel), done);
        StepListener listener = new StepListener() {
            @Override
            public void proceed(Step step) {
                // Drives the flow: each step the code proceeds to starts at once, with no message,
                // on this session.
                step.start(null, session, this);
            }

            @Override
            public void onError(Message message, Exception error) {
                System.out.println("flow: error " + error);
            }
        };

        // Initialises the transaction in the store and posts to the primary kernel before the data
        // exchange below.
        ReaderInitCommand init = new ReaderInitCommand(kernel, new RandomSource());
        init.config = new CommandConfig();
        init.config.primaryTag = 0x9F06;
        init.config.outputTags = new int[]{0xDF8129};
        init.config.terminal = terminal;
        init.config.flow = new Flow(new ContactlessReaderSession(kernel));
        init.listener = listener;
        init.execute();

        MessageBuilder request = new MessageBuilder();
        request.sender = KernelId.CONTACTLESS;
        request.recipient = KernelId.DATA_EXCHANGE;
        request.id = 99;
        // 9F02 and 9F1A are fetched from TERMINAL_TABLE, while 9F37 should already be held because
        // initialisation writes 4 random bytes to it.
        request.payload = new ResponsePayload(CommandBuilder.of(0xDF8106, Bytes.fromHex("9F02069F1A029F3704")));
        new DataExchangeStep(kernel).start(request.build(), session, listener);
    }
}
