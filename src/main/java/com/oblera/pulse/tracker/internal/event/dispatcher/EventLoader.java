/*
 * Prepares an identity's stored events for sending. Each event's JSON is parsed and its
 * placeholder identifiers are replaced. The resulting copies are then packed greedily into
 * size-limited batches, in the order the DAO returns them. The stored rows themselves are not
 * rewritten.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.oblera.pulse.tracker.internal.repository.Event;
import com.oblera.pulse.tracker.internal.repository.EventDao;
import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.utils.ObleraUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads an identity's stored events, fills in its identifiers where an event holds the "0"
 * placeholder, and cuts them into batches of at most MAX_BATCH_BYTES of event JSON.
 */
class EventLoader {
    static final int MAX_BATCH_BYTES = 100 * 1024;
    private static final JsonElement PLACEHOLDER = new JsonPrimitive("0");

    private final EventDao eventDao;
    private final String organization;

    EventLoader(EventDao eventDao, String organization) {
        this.eventDao = eventDao;
        this.organization = organization;
    }

    /**
     * Sizes come from getJsonLength of the filled copy. With the 102400 limit and events of 60000,
     * 50000 and 30000, the first batch holds 60000, and 50000 + 30000 = 80000 fits in the second.
     * An event larger than the limit still goes out alone, since an empty batch is never closed.
     * With no stored events the list is empty.
     */
    public List<Batch> getBatchesForIdentity(Identity identity) {
        List<Batch> batches = new ArrayList<>();
        List<Event> items = new ArrayList<>();
        int size = 0;
        for (Event stored : eventDao.getEventsForIdentity(identity.id)) {
            Event event = withIdentity(stored, identity);
            if (!items.isEmpty() && size + event.getJsonLength() > MAX_BATCH_BYTES) {
                batches.add(new Batch(items));
                items = new ArrayList<>();
                size = 0;
            }
            items.add(event);
            size += event.getJsonLength();
        }
        if (!items.isEmpty()) {
            batches.add(new Batch(items));
        }
        return batches;
    }

    /**
     * The body must parse as a JSON object. A missing device or actor object is skipped. The actor
     * id is filled only when the identity has a user id, so an anonymous actor keeps "0". The copy
     * keeps the event's id, identity and ready flag.
     */
    private Event withIdentity(Event event, Identity identity) {
        JsonObject root = JsonParser.parseString(event.body).getAsJsonObject();
        JsonObject device = root.getAsJsonObject("device");
        if (device != null) {
            fill(device, "environmentId", ObleraUtils.formatEnvironmentId(organization, identity.environmentId));
            fill(device, "jweIds", identity.jweToken);
        }
        JsonObject actor = root.getAsJsonObject("actor");
        if (actor != null && identity.userId != null) {
            fill(actor, "@id", ObleraUtils.formatUserId(organization, identity.userId));
        }
        return new Event(event.id, root.toString(), event.identity, event.isReady);
    }

    /**
     * Only a value equal to the string "0" is replaced. An absent key or any other value is left
     * as it is.
     */
    private static void fill(JsonObject object, String key, String value) {
        if (PLACEHOLDER.equals(object.get(key))) {
            object.addProperty(key, value);
        }
    }
}
