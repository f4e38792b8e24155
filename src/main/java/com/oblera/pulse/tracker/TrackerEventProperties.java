package com.oblera.pulse.tracker;

import com.oblera.pulse.tracker.environment.DeployStage;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

import java.util.Date;

import unnamed.cl3;

public class TrackerEventProperties implements Transform {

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
    public cl3 apply(cl3 event, PulseEnvironment environment) {
        event.t(ID, "0");
        event.t(SCHEMA, SCHEMA_VALUE);
        event.t(CREATION_DATE, Helpers.formatDate(new Date()));
        event.t(SESSION, "0");
        event.q(ACTOR, JsonObjectFactories.createActor());
        event.q(PROVIDER, JsonObjectFactories.createProvider(environment));
        event.q(DEVICE, JsonObjectFactories.createDevice(environment));
        event.q(TRACKER, JsonObjectFactories.createTracker(environment));
        cl3 location = JsonObjectFactories.createGeoCoordinates(environment);
        if (location != null) {
            event.q(LOCATION, location);
        }
        // Add deploy stage info if it is not production
        String deployStage = environment.getDeployStage();
        if (deployStage != null && !DeployStage.PRO.equals(deployStage)) {
            event.t(DEPLOY_STAGE, deployStage);
        }
        String deployTag = environment.getDeployTag();
        if (deployTag != null) {
            event.t(DEPLOY_TAG, deployTag);
        }
        return event;
    }
}
