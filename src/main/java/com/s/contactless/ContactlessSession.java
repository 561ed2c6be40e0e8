package com.s.contactless;

/** A contactless transaction session. */
public class ContactlessSession extends com.s.processing.ProcessingSession {

    public ContactlessSteps steps;
    public Application application;
}
