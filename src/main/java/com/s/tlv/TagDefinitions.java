package com.s.tlv;

import com.s.tlv.TagDefinition.Format;
import com.s.tlv.TagDefinition.Source;
import com.s.tlv.TagDefinition.Usage;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** The definitions of the tags this core knows; any other tag is binary with no data exchange use. */
public final class TagDefinitions {

    private static final Map<Integer, TagDefinition> TABLE = new HashMap<>();

    static {
        Set<Usage> exchange = EnumSet.of(Usage.DATA_EXCHANGE);
        Set<Usage> none = EnumSet.noneOf(Usage.class);
        // Terminal data a kernel may ask for in a data exchange
        TABLE.put(0x9F02, new TagDefinition(Source.TERMINAL, exchange, Format.NUMERIC));
        TABLE.put(0x9F03, new TagDefinition(Source.TERMINAL, exchange, Format.NUMERIC));
        TABLE.put(0x9C, new TagDefinition(Source.TERMINAL, exchange, Format.NUMERIC));
        TABLE.put(0x5F2A, new TagDefinition(Source.TERMINAL, exchange, Format.NUMERIC));
        TABLE.put(0x9F1A, new TagDefinition(Source.TERMINAL, exchange, Format.NUMERIC));
        TABLE.put(0x9A, new TagDefinition(Source.TERMINAL, none, Format.NUMERIC));
        TABLE.put(0x5F2D, new TagDefinition(Source.CARD, none, Format.ALPHANUMERIC));
    }

    private TagDefinitions() {
    }

    /** The tag's definition, or null when the tag is unknown. */
    public static TagDefinition find(int tag) {
        return TABLE.get(tag);
    }
}
