/*
 * Keeps one shared builder instance per kernel id, filled once when the class loads.
 */
package com.s.builder;

import com.s.contactless.ContactlessMessageBuilder;
import com.s.exchange.DataExchangeMessageBuilder;
import com.s.kernel.KernelId;

import java.util.EnumMap;
import java.util.Map;

/** The message builder of each kernel. */
public final class ProcessMessageBuilders {

    /**
     * Values are typed Object, so callers cast to the builder class of the kernel they look up.
     */
    public static final Map<KernelId, Object> BY_KERNEL = new EnumMap<>(KernelId.class);

    static {
        BY_KERNEL.put(KernelId.CONTACTLESS, new ContactlessMessageBuilder());
        BY_KERNEL.put(KernelId.DATA_EXCHANGE, new DataExchangeMessageBuilder());
    }

    private ProcessMessageBuilders() {
    }
}
