/*
 * Prepares the data store for a new transaction, then starts the kernel exchange. It resets the
 * store state and writes a decoded fixed value under tag 40830 in output data, and also in
 * terminal data when that entry is already non-empty. It adds a date, the card's 24365 value,
 * status flags and terminal capabilities, blank entries for the configured output tags, and random
 * bytes under 40759. It then posts the message built by the primary kernel's
 * ContactlessMessageBuilder and advances the flow. The static counters are shared by every
 * instance and by decodeString; execute changes them as it runs. When no builder is registered, it
 * throws a SecurityException.
 */
package com.s.emv;

import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.s.contactless.ContactlessMessageBuilder;
import com.s.data.TagStore;
import com.s.decode.DecoderState;
import com.s.loader.MethodCache;
import com.s.tlv.ByteResponse;
import com.s.tlv.CommandBuilder;
import com.s.tlv.FlagResponse;
import com.s.tlv.Response;
import com.s.tlv.TwoByteResponse;
import com.s.util.Bytes;
import com.visa.vac.tc.emvconverter.Exception.VacTcSdkException;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public final class ReaderInitCommand extends EmvCommand {

    // State of the string decoder and of the control flow checks
    private static int decodeCounter;
    private static int decodeParity = 1;
    private static long decodeKey = 7841064492056837756L;
    private static int flowCounter;
    private static int flowParity = 1;

    /**
     * Supplies the bytes stored under output tag 40759; if it fails, that tag is left unset.
     */
    private final com.s.device.RandomSource source;

    public ReaderInitCommand(com.s.core.Kernel kernel, com.s.device.RandomSource source) {
        super(kernel);
        this.source = source;
    }

    @Override
    public final void execute() {
        int initStep = flowCounter + 105;
        flowParity = initStep % 128;
        Integer zero = 0;

        store.state.reset();

        TagStore outputData = store.getOutputData();
        // View.resolveSizeAndState(0, 0, 0) returns 0, so the seed is 19553.
        int seed = View.resolveSizeAndState(0, 0, 0) + 19553;
        Object[] decoded = new Object[1];
        decodeString(seed, "\u0a9f\u46ff", decoded);
        // Bytes.fromHex reads the decoded text as hex digits, so it must come out with an even
        // number of hex characters.
        outputData.put(CommandBuilder.of(40830, Bytes.fromHex(((String) decoded[0]).intern())));

        store.getTerminalData().get(config.primaryTag);

        // Store the current date when none is set
        if (store.getTerminalData().get(Integer.valueOf(154)) == null) {
            int dateStep = flowParity + 117;
            flowCounter = dateStep % 128;
            if (dateStep % 2 != 0) {
                // The six digits yyMMdd are read as hex, which gives three bytes, one per
                // two-digit field.
                Bytes date = Bytes.fromHex(LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")));
                store.getTerminalData().put(CommandBuilder.of(14666, date));
            } else {
                Bytes date = Bytes.fromHex(LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")));
                store.getTerminalData().put(CommandBuilder.of(154, date));
            }
        }

        Response rec = store.getTerminalData().get(Integer.valueOf(40830));
        if (rec != null && rec.getValue() != null && !rec.getValue().isEmpty()) {
            TagStore terminalData = store.getTerminalData();
            float length = PointF.length(0.0F, 0.0F);
            // PointF.length(0, 0) is 0, so this seed is also 19553, and the same text as above is
            // decoded.
            int updateSeed = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 19553;
            Object[] decodedAgain = new Object[1];
            decodeString(updateSeed, "\u0a9f\u46ff", decodedAgain);
            // update runs only for an existing, non-empty entry; an absent or empty terminal 40830
            // stays as it was.
            terminalData.update(CommandBuilder.of(40830, Bytes.fromHex(((String) decodedAgain[0]).intern())));
        }

        Response languagePreference = store.getCardData().get(Integer.valueOf(24365));
        if (languagePreference != null) {
            // The value is appended on each run, after the reset that opens execute.
            store.state.cardRecords.add(languagePreference.getValue());
        }

        FlagResponse applicationCapabilities = (FlagResponse) store.getCardData().get(Integer.valueOf(40797));
        if (applicationCapabilities != null && applicationCapabilities.isSet()) {
            // Terminal tag 14647600 must be present when this branch runs; otherwise getValue on
            // null throws NullPointerException.
            Object[] args = {store.getTerminalData().get(Integer.valueOf(14647600)).getValue(), zero};
            ByteResponse statusFlags = store.state.statusFlags;
            int key1 = VacTcSdkException.Billing();
            int key2 = VacTcSdkException.Billing();
            int key3 = VacTcSdkException.Billing();
            // The status flag byte is whatever Bytes.dispatch returns for the 14647600 value and
            // the Integer zero, unboxed from Byte.
            statusFlags.setValue(((Byte) Bytes.dispatch(key1, 1550838629, VacTcSdkException.Billing(), -1550838626, key2, args,
                    key3)).byteValue());
            int flagStep = flowCounter + 59;
            flowParity = flagStep % 128;
        }

        int[] outputTags = config.outputTags;
        int count = outputTags.length;
        int i = 0;
        while (i < count) {
            int loopStep = flowCounter + 97;
            flowParity = loopStep % 128;
            if (loopStep % 2 == 0) {
                // Each visited output tag gets an entry created by CommandBuilder.empty, so later
                // steps find the tag present.
                outputData.put(CommandBuilder.empty(outputTags[i]));
                i += 85;
                continue;
            }
            outputData.put(CommandBuilder.empty(outputTags[i]));
            i++;
        }

        try {
            // Unlike the other steps, a failure here is swallowed, so the transaction goes on
            // without tag 40759.
            byte[] randomBytes = source.nextBytes();
            Response unpredictableNumber = CommandBuilder.ofBytes(40759, randomBytes);
            store.getOutputData().put(unpredictableNumber);
        } catch (Exception e) {
            // the value is left out when it cannot be produced
        }

        TagStore terminalData = store.getTerminalData();
        // Starts from the empty 40755 value. The first byte is set only when tag 14647583 is
        // present, and the second only when tag 14647575 is present.
        TwoByteResponse terminalCapabilities = (TwoByteResponse) CommandBuilder.empty(40755);
        Response cardDataInputCapability = terminalData.get(Integer.valueOf(14647575));
        Response securityCapability = terminalData.get(Integer.valueOf(14647583));

        if (securityCapability != null) {
            Object[] args = {securityCapability.getValue(), zero};
            int key1 = VacTcSdkException.Billing();
            int key2 = VacTcSdkException.Billing();
            int key3 = VacTcSdkException.Billing();
            terminalCapabilities.setFirst(((Byte) Bytes.dispatch(key1, 1550838629, VacTcSdkException.Billing(), -1550838626, key2, args,
                    key3)).byteValue());
        }

        if (cardDataInputCapability != null) {
            int telStep = flowCounter + 119;
            flowParity = telStep % 128;
            Object[] args = {cardDataInputCapability.getValue(), zero};
            int key1 = VacTcSdkException.Billing();
            int key2 = VacTcSdkException.Billing();
            int key3 = VacTcSdkException.Billing();
            terminalCapabilities.setSecond(((Byte) Bytes.dispatch(key1, 1550838629, VacTcSdkException.Billing(), -1550838626, key2, args,
                    key3)).byteValue());
        }

        // The capabilities entry is stored even when neither source tag exists, keeping the empty
        // value's bytes.
        store.getOutputData().put(terminalCapabilities);

        com.s.kernel.KernelId kernelId = config.terminal.getPrimaryKernel();
        // The message builder is chosen by the primary kernel; it is the only path that posts a
        // message and advances the flow.
        if (com.s.builder.ProcessMessageBuilders.BY_KERNEL.containsKey(kernelId)) {
            int buildStep = flowCounter + 69;
            flowParity = buildStep % 128;
            com.s.message.Message connection = ((ContactlessMessageBuilder) com.s.builder.ProcessMessageBuilders.BY_KERNEL.get(kernelId))
                    .build(config.terminal.getConfiguration());
            // The message is posted before the listener proceeds, so the next step starts after
            // the request is already on the channel.
            channel.post(connection);
            listener.proceed(config.flow.next());
            return;
        }
        try {
            Object[] errorArgs = {"Security Incident : Failed to build ProcessMessageBuilder."};
            // The exception is created reflectively and thrown inside the try. The catch finds no
            // cause, so sneakyThrow rethrows the SecurityException itself. Only an exception
            // thrown by the reflective call that carries a cause has that cause rethrown instead.
            throw SecurityException.class.getDeclaredConstructor(String.class).newInstance(errorArgs);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
    }

    // Decodes an obfuscated string constant into result[0].
    private static void decodeString(int seed, String encoded, Object[] result) {
        int step = decodeCounter + 101;
        int next = step % 128;
        decodeParity = next;
        char[] chars;
        // For a null input chars stays null, and chars.length below throws NullPointerException.
        if (encoded != null) {
            next += 119;
            decodeCounter = next % 128;
            chars = encoded.toCharArray();
        } else {
            chars = null;
        }
        DecoderState state = new DecoderState();
        state.seed = seed;
        int length = chars.length;
        long[] values = new long[length];
        state.index = 0;
        // The loop body never changes state.index itself; it ends only because the second
        // reflective call, made with the state, moves it forward.
        while (state.index < chars.length) {
            int position = state.index;
            char c = chars[state.index];
            long value;
            try {
                Object[] args = new Object[3];
                args[2] = state;
                args[1] = state;
                args[0] = (int) c;
                // The cached method is looked up by key first; MethodCache.resolve is called only
                // when the cache has no entry.
                Object method = MethodCache.lookup(302090867);
                if (method == null) {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    method = MethodCache.resolve((char) (1
                            - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                            20 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                            56049 - (android.os.Process.myTid() >> 22), 180783628, false, "w",
                            new Class[]{int.class, Object.class, Object.class});
                }
                // The method is static, so invoke gets a null receiver; its boxed Long result is
                // unboxed into value.
                value = (Long) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    // An InvocationTargetException carries the method's own exception as cause, so
                    // the exception from inside the called method is rethrown instead of the
                    // wrapper.
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
            }
            values[position] = value ^ (decodeKey ^ 0x8a0994e3b482f4d3L);
            try {
                Object[] args = new Object[2];
                args[1] = state;
                args[0] = state;
                Object method = MethodCache.lookup(186457092);
                if (method == null) {
                    method = MethodCache.resolve((char) View.MeasureSpec.makeMeasureSpec(0, 0),
                            (ViewConfiguration.getPressedStateDuration() >> 16) + 35,
                            TextUtils.getOffsetBefore("", 0) + 61990, 333061243, false, "z",
                            new Class[]{Object.class, Object.class});
                }
                ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
            }
        }
        char[] decodedChars = new char[length];
        // The index is reset so the second pass walks the same positions from zero.
        state.index = 0;
        while (state.index < chars.length) {
            // Narrowing to char keeps only the low 16 bits of each long.
            decodedChars[state.index] = (char) values[state.index];
            try {
                Object[] args = new Object[2];
                args[1] = state;
                args[0] = state;
                Object method = MethodCache.lookup(186457092);
                if (method == null) {
                    char first = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
                    int second = 34 - TextUtils.lastIndexOf("", '0', 0, 0);
                    float pointLength = PointF.length(0.0F, 0.0F);
                    method = MethodCache.resolve(first, second,
                            61990 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1), 333061243, false, "z",
                            new Class[]{Object.class, Object.class});
                }
                ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(e);
            }
        }
        String text = new String(decodedChars);
        int endStep = decodeCounter + 117;
        decodeParity = endStep % 128;
        if (endStep % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        // The text is returned through result[0], because the method returns void.
        result[0] = text;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(x); the method
        // itself never returns.
        throw (T) thrown;
    }
}
