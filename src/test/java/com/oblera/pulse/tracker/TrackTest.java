package com.oblera.pulse.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.Engine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.PulseServers;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    private final PulseServers servers = newServers();

    private static PulseServers newServers() {
        try {
            return new PulseServers();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        servers.close();
    }

    @Test
    public void trackedEventReachesCollector() {
        Context context = RuntimeEnvironment.getApplication();
        PulseEnvironment environment = new PulseEnvironment.Builder(context, "client-1")
                .setConfigurationOption("configuration_url", servers.configurationUrl())
                .setConfigurationOption("interval_between_dispatches", 0L)
                .build();
        PulseTracker tracker = new PulseTrackerImpl(environment, new Engine(environment)).update(new TrackerEventProperties());
        JsonObject updates = new JsonObject();
        updates.addProperty("type", "View");
        tracker.track(updates);
        Await.until("event collected", () -> !servers.collectedEvents().isEmpty());
        JsonObject event = servers.collectedEvents().get(0);
        assertEquals("View", event.get("type").getAsString());
        assertTrue(event.getAsJsonObject("session").get("@id").getAsString().startsWith("sdrn:oblera:session:"));
    }
}
