/*
 * The producer half of the pipeline it forms with DataProcessor. It posts an offer to its handler,
 * which pulls one item from retrieveData() and hands it to the processor, then stays idle until
 * the processor reports back. The busy and stopped flags together decide whether an offer does
 * anything.
 */
package com.oblera.pulse.tracker.internal.components;

import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;

/**
 * Offers items to its processor on the given thread, one at a time: while the processor works on
 * an item, offers are left out, and the next item is offered when it asks for one.
 */
public abstract class DataSource<T> {
    private final HandlerWrapper handler;
    private final DataProcessor<T> processor;
    private final Runnable offerRunnable = this::offer;
    private boolean processorBusy;
    private boolean stopped;

    public DataSource(HandlerWrapper handler, DataProcessor<T> processor) {
        this.handler = handler;
        this.processor = processor;
        processor.setSource(this);
    }

    /**
     * The next item, or null when there is none yet.
     */
    public abstract T retrieveData();

    public void offerNext() {
        handler.post(offerRunnable);
    }

    /**
     * A stopped source offers nothing more.
     */
    public void stop() {
        // The flag is set by a posted task rather than at once, so offers already queued before
        // stop() still run.
        handler.post(() -> stopped = true);
    }

    /**
     * Reached through the processor's requestNewItem(); it clears the busy flag and queues another
     * offer.
     */
    void onProcessorReady() {
        processorBusy = false;
        offerNext();
    }

    private void offer() {
        if (processorBusy || stopped) {
            return;
        }
        T data = retrieveData();
        // When retrieveData() returns null the processor stays idle, and nothing is offered again
        // until offerNext() is called.
        if (data != null) {
            processorBusy = true;
            processor.process(data);
        }
    }
}
