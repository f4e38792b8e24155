package com.oblera.pulse.tracker.internal.event.client;

import com.oblera.pulse.tracker.internal.utils.ObleraUtils;

import java.util.Date;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Fills session placeholders in event JSON with the session that matches the event's creation
 * date.
 */
class SessionUpdater {

    /**
     * These two values, or JSON null, mark a session value to be replaced.
     */
    private static final JsonElement PLACEHOLDER_1 = new JsonPrimitive("0");
    private static final JsonElement PLACEHOLDER_2 = new JsonPrimitive("");

    private static final String SESSION_ATTR = "session";
    private static final String ID_ATTR = "@id";
    private static final String START_TIME_ATTR = "startTime";
    private static final String CREATION_DATE_ATTR = "creationDate";

    private final Session.SessionHolder sessionHolder;

    public SessionUpdater(Session.SessionHolder sessionHolder) {
        this.sessionHolder = sessionHolder;
    }

    /**
     * Creates JSON object from session.
     * @param session session to create JSON object from.
     * @return created object
     */
    private JsonObject createSessionObject(Session session) {
        JsonObject sessionObject = new JsonObject();
        sessionObject.addProperty(ID_ATTR, session.getId());
        sessionObject.addProperty(START_TIME_ATTR, session.getStartTime());
        return sessionObject;
    }

    /**
     * Tries to obtain creation date from the event JSON. Takes current date if attribute not present
     * or failed to parse.
     *
     * @param jsonObject JSON object to obtain date from.
     * @return event creation date
     */
    private Date offerTimestamp(JsonObject jsonObject) {
        // A missing creationDate falls back to the current time, as does one that fails to parse.
        if (!jsonObject.has(CREATION_DATE_ATTR)) {
            return new Date();
        }
        try {
            String dateString = jsonObject.get(CREATION_DATE_ATTR).getAsString();
            Date creationDate = ObleraUtils.parseDate(dateString);
            return creationDate;
        }
        catch (Exception e) {
            return new Date();
        }
    }

    /** Fixes placeholder session objects in event's root json by replacing them with actual sessions. */
    private void updateEventIfNeeded(JsonObject rootObject, Session session) {
        // Events without a session key are left unchanged.
        if (!rootObject.has(SESSION_ATTR)) {
            return;
        }

        JsonElement element = rootObject.get(SESSION_ATTR);
        // Any other session value, including an existing object, is kept as is.
        if (!PLACEHOLDER_1.equals(element) && !PLACEHOLDER_2.equals(element) && !(element instanceof JsonNull)) {
            return;
        }

        JsonObject sessionObject = createSessionObject(session);
        rootObject.add(SESSION_ATTR, sessionObject);
    }

    /**
     * Updates JSON object if it has session property with placeholder value.
     *
     * @param jsonObject JSON object root to update session.
     */
    public void update(JsonObject jsonObject) {
        // The holder is consulted for every event, even those without a placeholder, so each
        // event's date prolongs or renews the session.
        Date rowCreationDate = offerTimestamp(jsonObject);
        Session session = sessionHolder.retrieveAndProlong(rowCreationDate);
        updateEventIfNeeded(jsonObject, session);
    }
}
