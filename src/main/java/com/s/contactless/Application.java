package com.s.contactless;

import com.s.kernel.KernelId;

/** The card application selected for the transaction. */
public final class Application {

    private final KernelId kernelId;

    public Application(KernelId kernelId) {
        this.kernelId = kernelId;
    }

    public KernelId getKernelId() {
        return kernelId;
    }
}
