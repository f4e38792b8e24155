/*
 * Stamps a tracker event with the schema and the full set of shared context: a fixed id and
 * session, the current creation time, actor, provider, device, tracker, optional location and,
 * outside production, deploy details. It writes into the given object and returns it, so any of
 * these keys already set by a parent transform are replaced.
 */
package com.oblera.pulse.tracker;

import com.oblera.pulse.tracker.environment.DeployStage;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

import com.oblera.pulse.tracker.internal.utils.ObleraUtils;

import java.util.Date;

import com.google.gson.JsonObject;

public class TrackerEventProperties implements Transform {

    /**
     * These are the key names for the properties written by apply. SCHEMA_VALUE is the schema
     * reference sent with every event.
     */
    private static final String SCHEMA = "schema";
    private static final String ID = "@id";
    private static final String CREATION_DATE = "creationDate";
    private static final String SESSION = "session";
    private static final String ACTOR = "actor";
    private static final String PROVIDER = "provider";
    private static final String DEVICE = "device";
    private static final String TRACKER = "tracker";
    private static final String LOCATION = "location";
    private static final String DEPLOY_STAGE = "deployStage";
    private static final String DEPLOY_TAG = "deployTag";
    private static final String SCHEMA_VALUE = "http://schema.oblera.com/events/tracker-event.json/351.json";

    @Override
    public JsonObject apply(JsonObject event, PulseEnvironment environment) {
        event.addProperty(ID, "0");
        event.addProperty(SCHEMA, SCHEMA_VALUE);
        event.addProperty(CREATION_DATE, ObleraUtils.formatDate(new Date()));
        event.addProperty(SESSION, "0");
        event.add(ACTOR, JsonObjectFactories.createActor());
        event.add(PROVIDER, JsonObjectFactories.createProvider(environment));
        event.add(DEVICE, JsonObjectFactories.createDevice(environment));
        event.add(TRACKER, JsonObjectFactories.createTracker(environment));
        // The factory may return null. In that case no location key is written, and any location
        // already in the event is left as it was.
        JsonObject location = JsonObjectFactories.createGeoCoordinates(environment);
        if (location != null) {
            event.add(LOCATION, location);
        }
        // Add deploy stage info if it is not production
        String deployStage = environment.getDeployStage();
        if (deployStage != null && !DeployStage.PRO.getValue().equals(deployStage)) {
            event.addProperty(DEPLOY_STAGE, deployStage);
        }
        String deployTag = environment.getDeployTag();
        if (deployTag != null) {
            event.addProperty(DEPLOY_TAG, deployTag);
        }
        return event;
    }
}
