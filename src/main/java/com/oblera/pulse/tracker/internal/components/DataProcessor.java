/*
 * The consumer half of the one-item-at-a-time pipeline it forms with DataSource.
 */
package com.oblera.pulse.tracker.internal.components;

/**
 * Takes one item at a time from its DataSource. process() gets an item; the processor calls
 * requestNewItem() once it is done with it, and the source then offers the next one.
 */
public abstract class DataProcessor<T> {
    private DataSource<T> source;

    /**
     * Only DataSource's constructor sets this, so a processor must be handed to a source before
     * requestNewItem() is called.
     */
    void setSource(DataSource<T> source) {
        this.source = source;
    }

    public abstract void process(T data);

    public void requestNewItem() {
        source.onProcessorReady();
    }
}
