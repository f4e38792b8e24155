/*
 * A minimal supplier interface used by the hand-written dependency modules.
 */
package com.oblera.pulse.tracker.internal.di;

public interface Provider<T> {
    T get();
}
