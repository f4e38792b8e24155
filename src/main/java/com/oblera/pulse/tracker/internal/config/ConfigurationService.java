package com.oblera.pulse.tracker.internal.config;

import com.oblera.pulse.tracker.internal.repository.Configuration;

import unnamed.Call;
import unnamed.ResourcePath;

interface ConfigurationService {

    /**
     * Relative path, resolved against the base URL given to the builder.
     */
    @ResourcePath("config.json")
    Call<Configuration> configuration();

}
