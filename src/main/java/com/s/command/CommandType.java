package com.s.command;

/** Card commands, with their CLA, INS, P1 and P2. */
public enum CommandType {
    GET_PROCESSING_OPTIONS(new byte[]{(byte) 0x80, (byte) 0xA8, 0x00, 0x00});

    private final byte[] header;

    CommandType(byte[] header) {
        this.header = header;
    }

    public byte[] getHeader() {
        return header.clone();
    }
}
