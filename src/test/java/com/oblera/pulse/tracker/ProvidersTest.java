/*
 * Checks the advertising id and location providers. The built-in providers give null in a test
 * runtime without Play Services. Providers passed to the builder feed events built by a tracker
 * that has no engine.
 */
package com.oblera.pulse.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.location.Location;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.environment.PulseEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    @Test
    public void playServicesProvidersAnswerNullWithoutPlayServices() throws Exception {
        PulseEnvironment environment = new PulseEnvironment.Builder(RuntimeEnvironment.getApplication(), "app").build();
        // The advertising id is read on a common pool thread rather than on the test thread.
        assertNull(CompletableFuture.supplyAsync(environment::getAdvertisingId).get());
        assertNull(environment.getLocation());
        // An absent location leaves no location property in the built event.
        assertNull(new PulseTrackerImpl(environment, null).update(new TrackerEventProperties()).build(null).get("location"));
    }

    @Test
    public void environmentProvidersFeedTheEvents() {
        Location location = new Location("test");
        location.setLatitude(59.91273);
        location.setLongitude(10.5);
        PulseEnvironment environment = new PulseEnvironment.Builder(RuntimeEnvironment.getApplication(), "app")
                .advertisingIdProvider(() -> "ad-1").locationProvider(() -> location).build();
        JsonObject event = new PulseTrackerImpl(environment, null).update(new TrackerEventProperties()).build(null);
        // A supplied advertising id does not appear under device in the built event.
        assertFalse(event.getAsJsonObject("device").has("advertisingId"));
        // Latitude 59.91273 is sent as 59.913, so coordinates are rounded to three decimals, while
        // 10.5 keeps its single decimal.
        assertEquals("59.913", event.getAsJsonObject("location").get("latitude").getAsString());
        assertEquals("10.5", event.getAsJsonObject("location").get("longitude").getAsString());
    }
}
