/*
 * Runs one blocking identify round trip. It builds the endpoint from the configured base URL plus
 * the actor type, then executes the call on the calling thread. Every failure (a thrown exception,
 * a non-2xx status or an unparseable body) is reduced to a null result.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.config.ConfigurationProvider;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;
import com.oblera.pulse.tracker.internal.repository.Identity;

import retrofit2.Call;
import retrofit2.Response;

class CisServiceWrapper {
    private final CisService service;
    private final ConfigurationDao configurationDao;
    private final PulseEnvironment pulseEnvironment;

    @Nullable
    private Response<Identity> obtainResponse(@NonNull Call<Identity> call) {
        // execute() blocks the calling thread; any exception, including I/O errors, is logged and
        // turned into null.
        try {
            return call.execute();
        } catch (Exception e) {
            Log.w("PULSE", "Error obtaining response", e);
        }
        return null;
    }

    @Nullable
    private Identity parseResponse(@Nullable Response<Identity> response) {
        // No response at all, or a status outside 200..299, both yield null before the body is
        // looked at.
        if (response == null || !response.raw().isSuccessful()) {
            return null;
        }
        Identity identity = response.body();
        // A null body on a successful status means the response converter rejected the envelope.
        if (identity == null) {
            try {
                Log.w("PULSE", "Got response from CIS server but can't parse it. Either server is broken, or Proguard is misconfigured.");
            } catch (Exception ignored) {
            }
        }
        return identity;
    }

    @VisibleForTesting
    @NonNull
    public Call<Identity> prepareCall(@NonNull String cisUrl, @NonNull Identity request) {
        return service.identify(cisUrl, request);
    }

    public CisServiceWrapper(@NonNull CisService service,
                             @NonNull ConfigurationDao configurationDao,
                             @NonNull PulseEnvironment pulseEnvironment) {
        this.service = service;
        this.configurationDao = configurationDao;
        this.pulseEnvironment = pulseEnvironment;
    }

    @NonNull
    private String getActorType(@Nullable Identity previous) {
        // Identities carrying a userId go to the user endpoint, anything else to the guest
        // endpoint.
        if (previous == null || previous.userId == null) {
            return "guest";
        } else {
            return "user";
        }
    }

    @NonNull
    private String getCisUrlFromConfiguration() {
        return ConfigurationProvider.INSTANCE.getSafeCisUrl(configurationDao, pulseEnvironment);
    }

    @NonNull
    public String createCisUrl(@Nullable Identity previous) {
        // No separator is inserted, so the configured base must end with a slash; for a base "B/"
        // and a request without userId the result is "B/api/v2/identify/guest".
        return getCisUrlFromConfiguration() + "api/v2/identify/" + getActorType(previous);
    }

    @Nullable
    public Identity fetchIdentity(@NonNull Identity request) {
        // The outgoing request itself decides the actor type, so its own userId picks the
        // endpoint.
        String cisUrl = createCisUrl(request);
        return parseResponse(obtainResponse(prepareCall(cisUrl, request)));
    }
}
