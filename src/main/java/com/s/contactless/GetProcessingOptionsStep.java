/*
 * Sends GET PROCESSING OPTIONS to the card. It reads the bytes stored under output tag 14647569,
 * which ContactlessReaderSession.onResult writes. It wraps them as tag 0x83 inside a composite,
 * sends the command for the application's kernel id through the primary kernel, then moves the
 * flow to the processing-options step. Any throwable on the way is rethrown unchanged without
 * being declared.
 */
package com.s.contactless;

import com.s.command.CommandType;
import com.s.tlv.CommandBuilder;
import com.s.tlv.CompositeResponse;

public final class GetProcessingOptionsStep extends com.s.step.CommandStep {
    private final com.s.logging.Logger logger = com.s.logging.Logger.create("ContactlessReaderSdk::core", this.getClass().getSimpleName(), "3.0.4");

    private ContactlessSession session;

    /**
     * This initializer runs after super(kernel) returns, so it relies on the inherited kernel
     * being set by then.
     */
    private com.s.data.TagStore outputData = kernel.getDataStore().getOutputData();

    public GetProcessingOptionsStep(com.s.core.Kernel kernel) {
        super(kernel);
    }

    @Override
    public final void start(com.s.message.Message connection, com.s.core.Session session, com.s.flow.StepListener terminalListener) {
        try {
            this.session = (ContactlessSession) session;

            // Prepare GET PROCESSING OPTIONS command
            com.s.util.Bytes data = outputData.get(Integer.valueOf(14647569)).getValue();

            CompositeResponse gpoCommand = new CompositeResponse();
            com.s.tlv.Response command = CommandBuilder.ofBytes(0x83, data.toByteArray());
            gpoCommand.add(command);

            sendCommand(CommandType.GET_PROCESSING_OPTIONS, this.session.application.getKernelId(), this.session, this.session.terminal.getPrimaryKernel(), gpoCommand);
            // The flow moves on only after sendCommand returns; if sendCommand throws, the
            // listener is never told to proceed.
            terminalListener.proceed(this.session.steps.processingOptions());
        } catch (Throwable undeclared) {
            // The throwable is rethrown as it is, so checked exceptions leave start even though it
            // declares none.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
