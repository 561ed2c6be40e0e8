package com.s.timeout;

/** Told when a timeout passes. */
public interface TimeoutListener {

    void onTimeout();
}
