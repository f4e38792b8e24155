/*
 * A lazy provider of a single instance.
 */
package com.oblera.pulse.tracker.internal.di;

/**
 * Creates its object on the first get() and returns that same object afterwards.
 */
public abstract class SingletonProvider<T> implements Provider<T> {
    private T instance;

    public abstract T create();

    /**
     * Because get() is synchronized, two threads that call it first at the same time still share
     * one instance. A create() that returns null is simply called again on the next get().
     */
    @Override
    public synchronized T get() {
        if (instance == null) {
            instance = create();
        }
        return instance;
    }
}
