/*
 * There is one callback per intercepted event, and it carries the raw JSON string.
 */
package com.oblera.pulse.tracker.hybrid;

/**
 * Receives the events that a page's web tracker hands to the native side, as JSON text.
 */
public interface PulseHybridEventListener {
    void onPulseHybridEventIntercepted(String event);
}
