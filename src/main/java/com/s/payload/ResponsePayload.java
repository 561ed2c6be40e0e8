/*
 * Wraps one Response; RequestStep.wrap and DataExchangeMessageBuilder put requests in it.
 */
package com.s.payload;

import com.s.tlv.Response;

/** One tag with its value. */
public final class ResponsePayload implements com.s.message.Payload {

    public final Response response;

    public ResponsePayload(Response response) {
        this.response = response;
    }
}
