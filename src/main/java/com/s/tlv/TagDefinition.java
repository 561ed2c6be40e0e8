package com.s.tlv;

import java.util.Set;

/** Where a tag comes from, what it is used for and how its value is written. */
public final class TagDefinition {

    public enum Source { TERMINAL, CARD, KERNEL }

    public enum Usage { DATA_EXCHANGE }

    public enum Format { NUMERIC, ALPHANUMERIC, BINARY }

    private final Source source;
    private final Set<Usage> usages;
    private final Format format;

    public TagDefinition(Source source, Set<Usage> usages, Format format) {
        this.source = source;
        this.usages = usages;
        this.format = format;
    }

    public Source getSource() {
        return source;
    }

    public Set<Usage> getUsages() {
        return usages;
    }

    public Format getFormat() {
        return format;
    }
}
