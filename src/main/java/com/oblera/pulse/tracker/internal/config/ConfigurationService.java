/*
 * Retrofit interface for a GET of config.json relative to the configured base URL.
 */
package com.oblera.pulse.tracker.internal.config;

import com.oblera.pulse.tracker.internal.repository.Configuration;

import retrofit2.Call;
import retrofit2.http.GET;

interface ConfigurationService {

    @GET("config.json")
    Call<Configuration> configuration();

}
