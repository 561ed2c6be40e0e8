package com.s.kernel;

/** The kernels this core sends messages to. */
public enum KernelId {
    CONTACTLESS,
    DATA_EXCHANGE
}
