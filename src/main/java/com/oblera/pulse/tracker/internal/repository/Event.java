/*
 * Immutable record of one stored event: its row id, JSON body, identity reference and ready flag,
 * with the table and column names that go with them. The UTF-8 byte length of the body is computed
 * once at construction and cached for getJsonLength.
 */
package com.oblera.pulse.tracker.internal.repository;

import com.oblera.pulse.tracker.internal.utils.TextUtils;

import java.nio.charset.Charset;

/**
 * Data class to store an event
 */
public class Event {
    static final String TABLE_NAME = "Event";
    static final String COLUMN_ID = "_id";
    static final String COLUMN_BODY = "body";
    static final String COLUMN_IDENTITY_REF = "identity_ref";
    static final String COLUMN_READY = "ready";

    /**
     * UTF-8, the charset used to measure every body's length.
     */
    public static final Charset EVENT_CHARSET = Charset.forName("UTF-8");

    public final long id;

    public final String body;

    public final long identity;

    public final boolean isReady;

    /**
     * Cached byte length of body in EVENT_CHARSET. It is fixed in the constructor and never
     * recomputed.
     */
    private final int length;

    /**
     * Constructor.
     *
     * @param id       - event ID
     * @param body     - event body
     * @param identity - associated identity
     * @param isReady  - whether the event is ready
     */
    public Event(long id, String body, long identity, boolean isReady) {
        this.id = id;
        this.body = body;
        // The length is in bytes, not chars: a body of "é" has length 1 as a String but counts 2
        // here. Computing it once makes getJsonLength a field read.
        this.length = TextUtils.getByteLength(body, EVENT_CHARSET);
        this.identity = identity;
        this.isReady = isReady;
    }

    /**
     * @return length of the body as UTF-8 (bytes, not Characters!)
     */
    public int getJsonLength() {
        return length;
    }

    /**
     * equals and hashCode dereference body, so both need a non-null body.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        if (id != event.id) return false;
        if (identity != event.identity) return false;
        if (isReady != event.isReady) return false;
        if (length != event.length) return false;
        return body.equals(event.body);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, the same as
        // Long.hashCode. identity is folded the same way below.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + body.hashCode();
        result = 31 * result + (int) (identity ^ (identity >>> 32));
        result = 31 * result + (isReady ? 1 : 0);
        result = 31 * result + length;
        return result;
    }

    @Override
    public String toString() {
        return "Event{" +
                "id=" + id +
                ", body='" + body + '\'' +
                ", identity=" + identity +
                ", isReady=" + isReady +
                ", length=" + length +
                '}';
    }
}
