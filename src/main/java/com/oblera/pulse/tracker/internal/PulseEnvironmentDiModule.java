/*
 * Holds the environment so that other modules can take it as a dependency; it always returns the
 * same instance.
 */
package com.oblera.pulse.tracker.internal;

import com.oblera.pulse.tracker.environment.PulseEnvironment;

public class PulseEnvironmentDiModule {

    private final PulseEnvironment pulseEnvironment;

    public PulseEnvironmentDiModule(PulseEnvironment pulseEnvironment) {
        this.pulseEnvironment = pulseEnvironment;
    }

    public PulseEnvironment providePulseEnvironment() {
        return pulseEnvironment;
    }
}
