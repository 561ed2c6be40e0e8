/*
 * Gathers one transaction's tag stores, per-transaction state and an outcome maker; RequestStep
 * and EmvCommand both reach this same instance through Kernel.getDataStore.
 */
package com.s.data;

import com.s.result.Outcomes;

/** The terminal's, the card's and the output data of a transaction. */
public final class DataStore {

    private final TagStore terminalData = new TagStore();
    private final TagStore cardData = new TagStore();
    /**
     * Steps write their results here, such as DF8111 in the tests.
     */
    private final TagStore outputData = new TagStore();
    public final TransactionState state = new TransactionState();
    public final Outcomes outcomes = new Outcomes();

    public TagStore getTerminalData() {
        return terminalData;
    }

    public TagStore getCardData() {
        return cardData;
    }

    public TagStore getOutputData() {
        return outputData;
    }
}
