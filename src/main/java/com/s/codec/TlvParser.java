package com.s.codec;

import com.s.tlv.TlvEntry;
import com.s.util.Bytes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reads a data object list: BER tags, each with a BER length and no value. */
public final class TlvParser {

    private TlvParser() {
    }

    public static List<TlvEntry> parse(Bytes list) {
        byte[] bytes = list.toByteArray();
        List<TlvEntry> entries = new ArrayList<>();
        int position = 0;
        while (position < bytes.length) {
            int end = tagEnd(bytes, position);
            Bytes tag = Bytes.wrap(Arrays.copyOfRange(bytes, position, end));
            int first = bytes[end] & 0xFF;
            position = end + 1;
            int length = first;
            if ((first & 0x80) != 0) {
                // 81 and 82: the next one or two bytes hold the length
                length = 0;
                for (int i = 0; i < (first & 0x7F); i++) {
                    length = (length << 8) | (bytes[position++] & 0xFF);
                }
            }
            entries.add(new TlvEntry(tag, length));
        }
        return entries;
    }

    /** The position after the BER tag that starts at start. */
    public static int tagEnd(byte[] bytes, int start) {
        int position = start + 1;
        if ((bytes[start] & 0x1F) == 0x1F) {
            // More tag bytes follow while bit 8 is set
            while ((bytes[position] & 0x80) != 0) {
                position++;
            }
            position++;
        }
        return position;
    }
}
