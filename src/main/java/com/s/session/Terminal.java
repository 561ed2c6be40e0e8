/*
 * Holds the terminal's primary and exchange kernel ids, its data exchange profile and its
 * configuration bytes, all set once at construction.
 */
package com.s.session;

import com.s.kernel.KernelId;
import com.s.util.Bytes;

/** The terminal's kernels, its data exchange profile and its configuration. */
public final class Terminal {

    private final KernelId primaryKernel;
    private final KernelId exchangeKernel;
    private final Bytes profile;
    private final Bytes configuration;

    /**
     * Nothing is checked; the tests pass empty buffers for profile and configuration.
     */
    public Terminal(KernelId primaryKernel, KernelId exchangeKernel, Bytes profile, Bytes configuration) {
        this.primaryKernel = primaryKernel;
        this.exchangeKernel = exchangeKernel;
        this.profile = profile;
        this.configuration = configuration;
    }

    public KernelId getPrimaryKernel() {
        return primaryKernel;
    }

    public KernelId getExchangeKernel() {
        return exchangeKernel;
    }

    /**
     * Returns the held buffer itself, so Bytes.append on it changes what this terminal holds.
     */
    public Bytes getProfile() {
        return profile;
    }

    public Bytes getConfiguration() {
        return configuration;
    }
}
