/*
 * Holds the events that one collector request carries. The list is kept as given, not copied, so
 * when NetworkTask removes deleted events it changes this batch in place.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.oblera.pulse.tracker.internal.repository.Event;

import java.util.List;

/**
 * Events sent to the collector in one request.
 */
class Batch {
    private final List<Event> items;

    Batch(List<Event> items) {
        this.items = items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public List<Event> getItems() {
        return items;
    }
}
