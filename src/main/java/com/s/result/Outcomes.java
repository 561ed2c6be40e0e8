/*
 * Makes a new OutcomePayload per call for the given code.
 */
package com.s.result;

import com.s.payload.OutcomePayload;

/** Makes outcome payloads. */
public final class Outcomes {

    public OutcomePayload create(ResultCode code) {
        return new OutcomePayload(code);
    }
}
