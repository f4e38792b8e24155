/*
 * The single method receives the event and the environment; callers must use the returned object,
 * which may be a different one.
 */
package com.oblera.pulse.tracker;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

/**
 * Changes an event before it is tracked; may return the same object.
 */
public interface Transform {
    JsonObject apply(JsonObject event, PulseEnvironment environment);
}
