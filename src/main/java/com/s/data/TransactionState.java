package com.s.data;

import com.s.tlv.ByteResponse;
import com.s.util.Bytes;

import java.util.ArrayList;
import java.util.List;

/** What one transaction gathers beside its tags. */
public final class TransactionState {

    public final List<Bytes> cardRecords = new ArrayList<>();
    /** Takes the first byte of terminal DF8130 when the card sets 9F5D. */
    public final ByteResponse statusFlags = new ByteResponse(0xDF8130, Bytes.zeros(1));

    public void reset() {
        cardRecords.clear();
        statusFlags.setValue((byte) 0);
    }
}
