/*
 * Tests the reader init command, which prepares the store for a transaction, posts the terminal's
 * data to the primary kernel and proceeds to the flow's first step. command builds one with a fake
 * kernel that records posts, a fixed config and a listener that records proceeded steps. The tests
 * check the store after a full setup and after a sparse one with failing randomness, and that a
 * missing primary kernel throws before any post.
 */
package com.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.s.config.CommandConfig;
import com.s.core.Kernel;
import com.s.data.DataStore;
import com.s.device.RandomSource;
import com.s.emv.ReaderInitCommand;
import com.s.flow.Flow;
import com.s.flow.StepListener;
import com.s.kernel.KernelId;
import com.s.message.Message;
import com.s.payload.TlvPayload;
import com.s.processing.Step;
import com.s.session.Terminal;
import com.s.tlv.CommandBuilder;
import com.s.util.Bytes;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderInitCommandTest {

    private final DataStore store = new DataStore();
    /**
     * Every message the kernel posts; the fake peer answers none of them.
     */
    private final List<Message> posted = new ArrayList<>();
    private final List<Step> proceeded = new ArrayList<>();
    /**
     * The step the flow should hand to the listener.
     */
    private final Step next = (message, session, listener) -> { };

    private ReaderInitCommand command(KernelId primary, RandomSource random) {
        ReaderInitCommand command = new ReaderInitCommand(new Kernel(store, m -> {
            posted.add(m);
            return null;
        }, 1000), random);
        command.config = new CommandConfig();
        command.config.primaryTag = 0x9F06;
        command.config.outputTags = new int[]{0xDF8129, 0xDF8115};
        // The terminal's fourth value, 9F3501, is what the test expects posted as the primary
        // kernel's data.
        command.config.terminal = new Terminal(primary, KernelId.DATA_EXCHANGE, Bytes.zeros(0), Bytes.fromHex("9F3501"));
        command.config.flow = new Flow(next);
        command.listener = new StepListener() {
            @Override
            public void proceed(Step step) {
                proceeded.add(step);
            }

            @Override
            public void onError(Message message, Exception error) {
            }
        };
        return command;
    }

    private String hex(com.s.data.TagStore tags, int tag) {
        // Gives null for an absent tag, so an absent tag can be told apart from a tag with an
        // empty value "".
        return tags.get(tag) == null ? null : tags.get(tag).getValue().toHex();
    }

    @Test
    public void preparesTheTransactionAndStartsThePrimaryKernel() {
        store.getTerminalData().put(CommandBuilder.of(0xDF811F, Bytes.fromHex("A1FF")));
        store.getTerminalData().put(CommandBuilder.of(0xDF8117, Bytes.fromHex("B2")));
        store.getTerminalData().put(CommandBuilder.of(0xDF8130, Bytes.fromHex("C3D4")));
        store.getTerminalData().put(CommandBuilder.of(0x9F7E, Bytes.fromHex("01")));
        store.getCardData().put(CommandBuilder.of(0x9F5D, Bytes.fromHex("0100")));
        store.getCardData().put(CommandBuilder.of(0x5F2D, Bytes.fromHex("656E")));
        // A stale record that execute is expected to replace.
        store.state.cardRecords.add(Bytes.fromHex("FF"));

        command(KernelId.CONTACTLESS, new RandomSource()).execute();

        // 9A is expected as the decimal digits of the date, written straight as hex.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd"));
        assertEquals(today, hex(store.getTerminalData(), 0x9A));
        assertEquals("", hex(store.getOutputData(), 0xDF8129));
        assertEquals("", hex(store.getOutputData(), 0xDF8115));
        assertEquals(4, store.getOutputData().get(0x9F37).getValue().size());
        // 9F33 joins the first byte of DF811F (A1, with FF dropped) and DF8117 (B2).
        assertEquals("A1B2", hex(store.getOutputData(), 0x9F33));
        // Status flags take the first byte of DF8130's C3D4.
        assertEquals("C3", store.state.statusFlags.getValue().toHex());
        assertEquals(1, store.state.cardRecords.size());
        // Card records are reset and then hold only the value of 5F2D.
        assertEquals("656E", store.state.cardRecords.get(0).toHex());
        assertEquals("00", hex(store.getOutputData(), 0x9F7E));
        // With card 9F5D set to 0100, 9F7E ends as 00 in both the output and terminal data.
        assertEquals("00", hex(store.getTerminalData(), 0x9F7E));
        assertEquals(1, posted.size());
        assertEquals(KernelId.CONTACTLESS, posted.get(0).getRecipient());
        assertEquals("9F3501", ((TlvPayload) posted.get(0).getPayload()).data.toHex());
        assertEquals(List.of(next), proceeded);
    }

    @Test
    public void leavesWhatIsGivenOrAbsentAlone() {
        store.getTerminalData().put(CommandBuilder.of(0x9A, Bytes.fromHex("010203")));
        store.getTerminalData().put(CommandBuilder.of(0xDF8117, Bytes.fromHex("B2")));
        store.getCardData().put(CommandBuilder.of(0x9F5D, Bytes.fromHex("00")));
        // Randomness that always throws, to show execute goes on without 9F37.
        RandomSource broken = new RandomSource() {
            @Override
            public byte[] nextBytes() {
                throw new IllegalStateException("no entropy");
            }
        };

        command(KernelId.CONTACTLESS, broken).execute();

        assertEquals("010203", hex(store.getTerminalData(), 0x9A));
        assertNull(store.getTerminalData().get(0x9F7E));
        // With DF811F absent, its byte in 9F33 becomes 00.
        assertEquals("00B2", hex(store.getOutputData(), 0x9F33));
        assertEquals("00", store.state.statusFlags.getValue().toHex());
        // No 5F2D, so no record is added.
        assertTrue(store.state.cardRecords.isEmpty());
        assertNull(store.getOutputData().get(0x9F37));
        assertSame(next, proceeded.get(0));
    }

    @Test
    public void refusesAPrimaryKernelWithoutBuilder() {
        // Unlike the data exchange step, the failure is thrown out of execute instead of being
        // reported to the listener.
        assertThrows(SecurityException.class, () -> command(null, new RandomSource()).execute());
        assertTrue(posted.isEmpty());
        assertTrue(proceeded.isEmpty());
    }
}
