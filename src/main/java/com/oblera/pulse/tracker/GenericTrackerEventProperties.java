package com.oblera.pulse.tracker;

import com.oblera.pulse.tracker.environment.DeployStage;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

import java.util.Date;

import unnamed.cl3;

class GenericTrackerEventProperties implements Transform {

    public GenericTrackerEventProperties() {
    }

    @Override
    public cl3 apply(cl3 event, PulseEnvironment environment) {
        // Add deploy stage info if it is not production
        String deployStage = environment.getDeployStage();
        if (deployStage != null && !DeployStage.PRO.equals(deployStage)) {
            event.t("deployStage", deployStage);
        }
        String deployTag = environment.getDeployTag();
        if (deployTag != null) {
            event.t("deployTag", deployTag);
        }
        event.q("provider", JsonObjectFactories.createProvider(environment));
        event.t("@id", "0");
        event.q("actor", JsonObjectFactories.createActor());
        event.t("creationDate", Helpers.formatDate(new Date()));
        event.q("device", JsonObjectFactories.createDevice(environment));
        event.q("tracker", JsonObjectFactories.createTracker(environment));
        cl3 location = JsonObjectFactories.createGeoCoordinates(environment);
        if (location != null) {
            event.q("location", location);
        }
        return event;
    }
}
