/*
 * Fetches the configuration synchronously on the calling thread. fetchConfiguration prepares the
 * call, executes it, and returns the parsed body only for a successful HTTP status, otherwise
 * null.
 */
package com.oblera.pulse.tracker.internal.config;

import android.util.Log;

import com.oblera.pulse.tracker.internal.repository.Configuration;

import retrofit2.Call;
import retrofit2.Response;

class ConfigurationServiceWrapper {

    private final ConfigurationService service;

    /**
     * Any exception from execute, I/O or otherwise, becomes null, which parseResponse then treats
     * like a failed request.
     */
    private Response<Configuration> obtainResponse(Call<Configuration> call) {
        try {
            return call.execute();
        } catch (Exception e) {
            return null;
        }
    }

    private Configuration parseResponse(Response<Configuration> response) {
        if (response == null || !response.raw().isSuccessful()) {
            return null;
        }
        Configuration configuration = response.body();
        if (configuration == null) {
            // A successful response whose body is null is logged and null is returned; exceptions
            // thrown by the logging itself are swallowed.
            try { Log.w("PULSE", "Got response from configuration server but can't parse it. Either server is broken, or Proguard is misconfigured."); } catch (Exception ignore) {}
        }
        return configuration;
    }

    private Call<Configuration> prepareCall() {
        return service.configuration();
    }

    public ConfigurationServiceWrapper(ConfigurationService service) {
        this.service = service;
    }

    public Configuration fetchConfiguration() {
        return parseResponse(obtainResponse(prepareCall()));
    }

}
