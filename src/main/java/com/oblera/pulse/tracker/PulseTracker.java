/*
 * Declares the event API. Tracking comes in fire-and-forget and blocking forms, each with or
 * without a JSON object of updates. update() returns a tracker that builds on this one's
 * transform, and global() exposes the environment-wide settings.
 */
package com.oblera.pulse.tracker;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * Builds and tracks events. Each tracker made by update() stacks its transform on its parent's.
 */
public interface PulseTracker {

    PulseEnvironment getPulseEnvironment();

    JsonObject build(JsonObject updates);

    void track();

    void track(JsonObject updates);

    void trackBlocking();

    /**
     * Returns once the event is stored, or when the timeout passes; a null timeout waits for the
     * store.
     */
    void trackBlocking(JsonObject updates, Long timeout, TimeUnit timeUnit);

    PulseTracker update(Transform transform);

    GlobalPulseTracker global();
}
