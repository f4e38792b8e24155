/*
 * End-to-end tracking checks against the local servers. They cover a collected event's session,
 * provider, device and deploy fields, the sending of a non-production stage and tag, and a refused
 * batch that stays stored until it is retried.
 */
package com.oblera.pulse.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.environment.DeployStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackTest extends PulseTestSupport {

    /**
     * Builds updates that hold only a type, for track to merge into the event.
     */
    private static JsonObject event(String type) {
        JsonObject updates = new JsonObject();
        updates.addProperty("type", type);
        return updates;
    }

    @Test
    public void trackedEventReachesCollectorWithSessionAndIdentity() {
        PulseTracker tracker = start(builder().build()).update(new TrackerEventProperties());
        tracker.track(event("View"));
        Await.until("event collected", () -> !servers.collectedEvents().isEmpty());
        // Identity is awaited after collection, and its environment id must match the one already
        // in the collected event.
        String environmentId = awaitIdentity(1);

        JsonObject event = servers.collectedEvents().get(0);
        assertEquals("View", event.get("type").getAsString());
        // Session ids carry the SDRN session prefix, and the provider id is the client SDRN made
        // from client-1.
        assertTrue(event.getAsJsonObject("session").get("@id").getAsString().startsWith("sdrn:oblera:session:"));
        assertEquals("sdrn:oblera:client:client-1", event.getAsJsonObject("provider").get("@id").getAsString());
        assertEquals("sdrn:oblera:environment:" + environmentId,
                event.getAsJsonObject("device").get("environmentId").getAsString());
        // A production stage sends no deployStage field at all.
        assertFalse(event.has("deployStage"));
    }

    @Test
    public void nonProductionStageAndTagAreSent() {
        PulseTracker tracker = start(builder().deployStage(DeployStage.PRE).deployTag("beta").build())
                .update(new TrackerEventProperties());
        // The blocking variant is given a 5-second limit, and collection is still awaited
        // separately.
        tracker.trackBlocking(event("View"), 5L, TimeUnit.SECONDS);
        Await.until("event collected", () -> !servers.collectedEvents().isEmpty());
        JsonObject event = servers.collectedEvents().get(0);
        assertEquals("pre", event.get("deployStage").getAsString());
        assertEquals("beta", event.get("deployTag").getAsString());
    }

    @Test
    public void failedBatchStaysStoredUntilRetried() {
        servers.setCollectorFails(true);
        // The very large backoff base delay leaves the refused batch stored until the explicit
        // retry below.
        GlobalPulseTracker tracker = start(builder().setConfigurationOption("network_backoff_base_delay", 3600000L).build());
        tracker.track(event("View"));
        Await.until("refused batch", () -> servers.refusedBatches() > 0);
        servers.setCollectorFails(false);
        ((PulseTrackerImpl) tracker).retryNetworkOperations();
        // Exactly one collected event shows that the stored batch was sent once after the retry,
        // neither lost nor duplicated.
        Await.until("event collected", () -> servers.collectedEvents().size() == 1);
    }
}
