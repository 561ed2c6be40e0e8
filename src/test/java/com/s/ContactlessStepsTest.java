/*
 * Drives ContactlessReaderSession and GetProcessingOptionsStep against a kernel whose peer is a
 * lambda, logging each message the peer receives and each step the listener starts in one list,
 * then checks that order, the stored reply, the APDU bytes and the timeout path.
 */
package com.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.s.contactless.Application;
import com.s.contactless.ContactlessReaderSession;
import com.s.contactless.ContactlessSession;
import com.s.contactless.ContactlessSteps;
import com.s.contactless.GetProcessingOptionsStep;
import com.s.core.Kernel;
import com.s.data.DataStore;
import com.s.flow.StepListener;
import com.s.kernel.KernelId;
import com.s.message.Message;
import com.s.message.MessageBuilder;
import com.s.payload.OutcomePayload;
import com.s.payload.ResponsePayload;
import com.s.payload.TlvPayload;
import com.s.processing.ProcessingSession;
import com.s.processing.Step;
import com.s.result.ResultCode;
import com.s.session.Terminal;
import com.s.tlv.CommandBuilder;
import com.s.util.Bytes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

import org.junit.Test;

public class ContactlessStepsTest {

    private final DataStore store = new DataStore();
    /** What the peer received and the steps the flow moved to, in order. */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * No-op steps end the chain; assertions compare them by identity.
     */
    private final Step timeoutStep = (message, session, listener) -> { };
    private final Step processingOptionsStep = (message, session, listener) -> { };
    private final ContactlessSession session = new ContactlessSession();

    /** The peer answers requests, which carry a ResponsePayload, and takes posts. */
    private Kernel kernel(UnaryOperator<Message> answer) {
        // Records every message but answers only those carrying a ResponsePayload; posted TLV or
        // outcome payloads get null. Each request waits at most 200 ms.
        return new Kernel(store, m -> {
            events.add(m);
            return m.getPayload() instanceof ResponsePayload ? answer.apply(m) : null;
        }, 200);
    }

    /** Starts each step it is given, as the flow does. */
    private final StepListener listener = new StepListener() {
        @Override
        public void proceed(Step step) {
            events.add(step);
            // Starts the step right away inside proceed, so nested steps land in events in call
            // order.
            step.start(null, session, this);
        }

        @Override
        public void onError(Message message, Exception error) {
            events.add(error);
        }
    };

    private void setUp(Step completed) {
        session.terminal = new Terminal(KernelId.CONTACTLESS, KernelId.DATA_EXCHANGE, Bytes.zeros(0), Bytes.zeros(0));
        session.application = new Application(KernelId.CONTACTLESS);
        session.steps = new ContactlessSteps(timeoutStep, completed, processingOptionsStep);
        // The card list asks for 9F66 with length 4 and 9F02 with length 6.
        store.getCardData().put(CommandBuilder.of(0x9F38, Bytes.fromHex("9F66049F0206")));
    }

    private static String apdu(Object message) {
        return ((TlvPayload) ((Message) message).getPayload()).data.toHex();
    }

    @Test
    public void forwardsTheCardListThenSendsGetProcessingOptions() {
        // The peer's reply is the card list's bytes reversed.
        Kernel kernel = kernel(m -> {
            // The request carries the card list, so reversing 9F 66 04 9F 02 06 gives 06 02 9F 04
            // 66 9F.
            byte[] list = ((ResponsePayload) m.getPayload()).response.getValue().toByteArray();
            byte[] reply = new byte[list.length];
            for (int i = 0; i < list.length; i++) {
                reply[i] = list[list.length - 1 - i];
            }
            MessageBuilder builder = new MessageBuilder();
            builder.payload = new TlvPayload(Bytes.wrap(reply));
            return builder.build();
        });
        GetProcessingOptionsStep gpo = new GetProcessingOptionsStep(kernel);
        setUp(gpo);

        new ContactlessReaderSession(kernel).start(null, session, listener);

        Message request = (Message) events.get(0);
        assertEquals(KernelId.CONTACTLESS, request.getRecipient());
        // The reversed reply is expected in the output data under DF8111.
        assertEquals("06029F04669F", store.getOutputData().get(0xDF8111).getValue().toHex());
        Message command = (Message) events.get(2);
        assertEquals(KernelId.CONTACTLESS, command.getRecipient());
        // Header 80A80000, Lc 08, then 83 06 and the six reply bytes, then Le 00.
        assertEquals("80A80000088306" + "06029F04669F" + "00", apdu(command));
        // Request, GPO step, posted command, then the processing options step.
        assertEquals(List.of(request, gpo, command, processingOptionsStep), events);
    }

    @Test
    public void reportsTimeOutThenMovesToTheTimeoutStep() {
        Kernel kernel = kernel(m -> {
            try {
                // Longer than the 200 ms timeout, so request cancels the task and returns null;
                // the cancel interrupts this sleep.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // cancelled by the kernel's timeout
            }
            return m;
        });
        setUp(processingOptionsStep);

        new ContactlessReaderSession(kernel).start(null, session, listener);

        // The request, a posted TIME_OUT outcome, then the timeout step.
        assertEquals(3, events.size());
        assertEquals(ResultCode.TIME_OUT, ((OutcomePayload) ((Message) events.get(1)).getPayload()).code);
        assertEquals(timeoutStep, events.get(2));
    }

    @Test
    public void refusesASessionThatIsNotContactless() {
        Kernel kernel = kernel(m -> m);
        // The test expects the cast to ContactlessSession to fail before anything reaches the
        // peer.
        assertThrows(ClassCastException.class, () -> new ContactlessReaderSession(kernel).start(null, new ProcessingSession(), listener));
        assertTrue(events.isEmpty());
    }

    @Test
    public void writesLongProcessingOptionsDataInTheTwoByteLengthForm() {
        Kernel kernel = kernel(m -> null);
        setUp(processingOptionsStep);
        // 128 bytes exceed 7F, so the length takes the 81 80 form.
        byte[] data = new byte[128];
        data[127] = 0x5A;
        store.getOutputData().put(CommandBuilder.ofBytes(0xDF8111, data));

        new GetProcessingOptionsStep(kernel).start(null, session, listener);

        // Body 83 81 80 plus 128 bytes is 131, or 0x83, so Lc is 83, followed by the body and Le
        // 00.
        assertEquals("80A80000" + "83" + "838180" + "00".repeat(127) + "5A" + "00", apdu(events.get(0)));
        // Only the command reaches the peer; the flow then moves on.
        assertEquals(processingOptionsStep, events.get(1));
    }
}
