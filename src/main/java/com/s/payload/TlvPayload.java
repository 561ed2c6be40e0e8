/*
 * Carries raw bytes such as an APDU or a kernel configuration.
 */
package com.s.payload;

import com.s.util.Bytes;

/** Raw TLV data. */
public final class TlvPayload implements com.s.message.Payload {

    public final Bytes data;

    public TlvPayload(Bytes data) {
        this.data = data;
    }
}
