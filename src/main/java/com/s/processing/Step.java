package com.s.processing;

/** One step of a transaction's flow. */
public interface Step {

    void start(com.s.message.Message message, com.s.core.Session session, com.s.flow.StepListener listener);
}
