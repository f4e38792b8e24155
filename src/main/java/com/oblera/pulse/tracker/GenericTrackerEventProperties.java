/*
 * Fills a tracker event with shared context: deploy details outside production, provider, a fixed
 * id, actor, the current time, device, tracker and, when available, location. It mutates and
 * returns the same JsonObject, so keys already present under these names are replaced.
 */
package com.oblera.pulse.tracker;

import com.oblera.pulse.tracker.environment.DeployStage;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

import com.oblera.pulse.tracker.internal.utils.ObleraUtils;

import java.util.Date;

import com.google.gson.JsonObject;

class GenericTrackerEventProperties implements Transform {

    public GenericTrackerEventProperties() {
    }

    @Override
    public JsonObject apply(JsonObject event, PulseEnvironment environment) {
        // Add deploy stage info if it is not production
        String deployStage = environment.getDeployStage();
        if (deployStage != null && !DeployStage.PRO.getValue().equals(deployStage)) {
            event.addProperty("deployStage", deployStage);
        }
        String deployTag = environment.getDeployTag();
        if (deployTag != null) {
            event.addProperty("deployTag", deployTag);
        }
        event.add("provider", JsonObjectFactories.createProvider(environment));
        event.addProperty("@id", "0");
        event.add("actor", JsonObjectFactories.createActor());
        // The date is taken on each apply call, so every built event gets its own time rather than
        // one fixed when the tracker was made.
        event.addProperty("creationDate", ObleraUtils.formatDate(new Date()));
        event.add("device", JsonObjectFactories.createDevice(environment));
        event.add("tracker", JsonObjectFactories.createTracker(environment));
        JsonObject location = JsonObjectFactories.createGeoCoordinates(environment);
        if (location != null) {
            event.add("location", location);
        }
        return event;
    }
}
