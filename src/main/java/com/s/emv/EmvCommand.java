package com.s.emv;

/** A command run on a kernel's data; the caller sets config and listener before execute. */
public abstract class EmvCommand {

    protected final com.s.data.DataStore store;
    protected final com.s.core.Kernel channel;
    public com.s.config.CommandConfig config;
    public com.s.flow.StepListener listener;

    protected EmvCommand(com.s.core.Kernel kernel) {
        this.store = kernel.getDataStore();
        this.channel = kernel;
    }

    public abstract void execute();
}
