package com.s.flow;

/** The caller's side of a flow: it starts the steps it is given and hears of errors. */
public interface StepListener {

    void proceed(com.s.processing.Step step);

    void onError(com.s.message.Message message, Exception error);
}
