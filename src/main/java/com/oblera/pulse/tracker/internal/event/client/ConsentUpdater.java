/*
 * Writes the current consents into an event's JSON root under the consents key, serialized through
 * Gson into a tree. The root is left untouched when no consents are stored.
 */
package com.oblera.pulse.tracker.internal.event.client;

import com.google.gson.Gson;
import com.oblera.pulse.tracker.consents.Consents;
import com.oblera.pulse.tracker.internal.consents.manager.ConsentsManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.JsonTreeWriter;

public class ConsentUpdater {

    private static final String CONSENT_PROPERTY_KEY = "consents";

    final Gson gson;
    private final ConsentsManager consentsManager;

    public ConsentUpdater(ConsentsManager consentsManager, Gson gson) {
        this.consentsManager = consentsManager;
        this.gson = gson;
    }

    /**
     * The manager is read twice; if the second read yields null, JsonNull is stored under the key.
     * JsonObject.add replaces any existing consents member.
     */
    public void update(JsonObject root) {
        if (consentsManager.getConsents() != null) {
            Consents consents = consentsManager.getConsents();
            JsonElement consentsTree;
            if (consents == null) {
                consentsTree = JsonNull.INSTANCE;
            } else {
                // Serialize the consents into a JSON tree
                JsonTreeWriter writer = new JsonTreeWriter();
                gson.toJson(consents, Consents.class, writer);
                consentsTree = writer.get();
            }
            root.add(CONSENT_PROPERTY_KEY, consentsTree);
        }
    }
}
