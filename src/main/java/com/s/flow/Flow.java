package com.s.flow;

import com.s.processing.Step;

import java.util.Arrays;
import java.util.Iterator;

/** The steps of a transaction, in order. */
public final class Flow {

    private final Iterator<Step> steps;

    public Flow(Step... steps) {
        this.steps = Arrays.asList(steps).iterator();
    }

    /** The next step, or null after the last. */
    public Step next() {
        return steps.hasNext() ? steps.next() : null;
    }
}
