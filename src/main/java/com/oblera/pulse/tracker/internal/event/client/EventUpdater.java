package com.oblera.pulse.tracker.internal.event.client;

import com.oblera.pulse.tracker.internal.repository.Event;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Rewrites a cached event body with the current consents and session.
 */
class EventUpdater {
    private final JsonParser jsonParser;

    private final SessionUpdater sessionUpdater;
    private final ConsentUpdater consentUpdater;

    public EventUpdater(SessionUpdater sessionUpdater, ConsentUpdater consentUpdater) {
        this.sessionUpdater = sessionUpdater;
        this.consentUpdater = consentUpdater;
        jsonParser = new JsonParser();
    }

    /**
     * Helper method for getting JsonObject from String.
     * @param json JSON string to parse.
     * @return new JsonObject
     */
    private JsonObject getJson(String json) {
        // The body is expected to be a JSON object.
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Helper method for constructing new Event instance modifying one of the properties.
     * @param event Event instance to copy from.
     * @param newBody New value for body.
     * @return new Event instance
     */
    private Event eventCopy(Event event, String newBody) {
        // Only the body changes; id, identity and isReady are carried over.
        return new Event(event.id, newBody, event.identity, event.isReady);
    }

    /** Creates new event instance from cached one, modified with consents and session parameters. */
    public Event updateEvent(Event event) {
        JsonObject root = getJson(event.body);
        // Both updaters modify the same root. The session updater reads creationDate from it, and
        // the consents key does not touch that.
        consentUpdater.update(root);
        sessionUpdater.update(root);
        return eventCopy(event, root.toString());
    }
}
