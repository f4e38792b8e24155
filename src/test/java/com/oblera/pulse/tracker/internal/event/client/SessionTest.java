/*
 * Checks the two session rules: SessionHolder returns the same Session while calls keep coming
 * within 30 minutes, and SessionUpdater swaps only the placeholder session "0" for a session
 * object whose startTime is the event's creationDate.
 */
package com.oblera.pulse.tracker.internal.event.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SessionTest {

    @Test
    public void sessionLastsUntil30MinutesWithoutEvents() {
        Session.SessionHolder holder = new Session.SessionHolder("acme");
        Date start = new Date(0);
        Session first = holder.retrieveAndProlong(start);
        assertEquals(first, holder.retrieveAndProlong(new Date(TimeUnit.MINUTES.toMillis(29))));
        // Minute 59 is 30 minutes after the last call and 59 minutes after the start, so a new
        // session follows either way.
        Session later = holder.retrieveAndProlong(new Date(TimeUnit.MINUTES.toMillis(59)));
        assertNotEquals(first, later);
        holder.reset();
        // This call is one minute after the last one, so only reset can explain the new session.
        assertNotEquals(later, holder.retrieveAndProlong(new Date(TimeUnit.MINUTES.toMillis(60))));
    }

    @Test
    public void onlyPlaceholderSessionsAreReplaced() {
        SessionUpdater updater = new SessionUpdater(new Session.SessionHolder("acme"));
        JsonObject placeholder = new JsonObject();
        placeholder.addProperty("session", "0");
        placeholder.addProperty("creationDate", "2026-01-01T10:00:00.000Z");
        updater.update(placeholder);
        // The placeholder string has become an object, so it is read back with getAsJsonObject.
        JsonObject session = placeholder.getAsJsonObject("session");
        assertEquals("2026-01-01T10:00:00.000Z", session.get("startTime").getAsString());

        JsonObject own = new JsonObject();
        own.addProperty("session", "mine");
        updater.update(own);
        assertEquals("mine", own.get("session").getAsString());
    }
}
