/*
 * A request step for a contactless session. It builds its outgoing message from the terminal's
 * primary kernel and a response. It stores the bytes of the result payload under output tag
 * 14647569, then moves the flow to the completed step. On timeout it sends a TIME_OUT outcome and
 * moves to the timeout step. start must run first, because buildRequest and onResult read the
 * session and listener that it saves.
 */
package com.s.contactless;

import com.s.result.ResultCode;
import com.s.tlv.CommandBuilder;
import com.s.tlv.Response;

public final class ContactlessReaderSession extends com.s.processing.RequestStep {

    private final com.s.logging.Logger logger = com.s.logging.Logger.create("ContactlessReaderSdk::core", this.getClass().getSimpleName(), "3.0.4");

    private ContactlessSession session;
    private com.s.flow.StepListener terminalListener;

    public ContactlessReaderSession(com.s.core.Kernel kernel) {
        super(kernel, 40760);
    }

    @Override
    public final void start(com.s.message.Message connection, com.s.core.Session session, com.s.flow.StepListener terminalListener) {
        // The cast requires a ContactlessSession; any other Session type fails here with
        // ClassCastException, before the superclass is started.
        this.session = (ContactlessSession) session;
        this.terminalListener = terminalListener;
        super.start(connection, session, terminalListener);
    }

    @Override
    public final com.s.message.Message buildRequest(Response response) throws InterruptedException {
        return messageFactory.create(wrap(session.terminal.getPrimaryKernel(), response));
    }

    @Override
    public final void handleTimeout(com.s.flow.StepListener terminalListener) {
        sendOutcome(context.outcomes.create(ResultCode.TIME_OUT));
        // This uses the listener passed to this call, not the saved field.
        terminalListener.proceed(session.steps.timeout());
    }

    @Override
    public final void onResult(com.s.message.Payload result) {

        com.s.payload.TlvPayload payload = (com.s.payload.TlvPayload) result;
        com.s.util.Bytes responseData = payload.data;

        // GetProcessingOptionsStep reads this output tag back as the data for its GET PROCESSING
        // OPTIONS command.
        context.getOutputData().put(CommandBuilder.ofBytes(14647569, responseData.toByteArray()));
        terminalListener.proceed(session.steps.completed());
    }
}
