/*
 * Wraps one result code; Outcomes.create makes these.
 */
package com.s.payload;

import com.s.result.ResultCode;

/** An outcome of the transaction. */
public final class OutcomePayload implements com.s.message.Payload {

    public final ResultCode code;

    public OutcomePayload(ResultCode code) {
        this.code = code;
    }
}
