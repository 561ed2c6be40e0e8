package com.s.payload;

/** Cancels the request whose ids the message carries. */
public final class CancelPayload implements com.s.message.Payload {
}
