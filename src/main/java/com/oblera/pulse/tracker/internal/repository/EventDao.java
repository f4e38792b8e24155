/*
 * Abstract event store. insert picks between a full-row insert and a body-only insert based on the
 * event's id and identity, and every other operation is left for the implementation to provide.
 */
package com.oblera.pulse.tracker.internal.repository;

import android.database.sqlite.SQLiteConstraintException;

import java.util.List;

public abstract class EventDao {

    /**
     * SQLiteConstraintException is unchecked, so the throws clause records what callers may see
     * rather than forcing them to catch it.
     */
    public void insert(Event event) throws SQLiteConstraintException {
        // Both fields must be 0 for the body-only path. Event(0, "{}", 0, true) calls
        // insertBody("{}", 1), while Event(0, "{}", 5, false) goes to insertEvent.
        if (event.id == 0L && event.identity == 0L) {
            // without ID and identity, only body and ready flag are inserted
            insertBody(event.body, event.isReady ? 1 : 0);
        } else {
            insertEvent(event);
        }
    }

    public abstract void insertEvent(Event event);

    public abstract void insertBody(String body, int ready);

    public abstract void update(List<Event> events);

    public abstract List<Event> getEventsForIdentity(long identity);

    public abstract Event getOldest();

    public abstract void deleteEventsForIdentity(long identity);

    public abstract void delete(List<Event> event);

    public abstract void delete(Event event);
}
