package com.s.message;

/** What a message carries. */
public interface Payload {
}
