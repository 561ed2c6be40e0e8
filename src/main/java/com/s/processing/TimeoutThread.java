package com.s.processing;

import java.util.Timer;
import java.util.TimerTask;

/** Calls the listener's onTimeout once the time has passed, unless clock is cancelled first. */
public final class TimeoutThread {

    private final long millis;
    private final com.s.timeout.TimeoutListener listener;
    public Timer clock;

    public TimeoutThread(long millis, com.s.timeout.TimeoutListener listener) {
        this.millis = millis;
        this.listener = listener;
    }

    public void start() {
        clock = new Timer(true);
        clock.schedule(new TimerTask() {
            @Override
            public void run() {
                listener.onTimeout();
            }
        }, millis);
    }
}
