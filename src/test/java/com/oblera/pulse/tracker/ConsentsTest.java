/*
 * Checks that consents set on the tracker travel with collected events, and that withdrawing
 * advertising consent drops stored events and repeats identification without advertising data.
 * Both tests run a real engine against the local servers from PulseTestSupport and wait for its
 * threads through Await.
 */
package com.oblera.pulse.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.consents.ConsentPurpose;
import com.oblera.pulse.tracker.consents.ConsentPurposes;
import com.oblera.pulse.tracker.consents.ConsentSource;
import com.oblera.pulse.tracker.consents.ConsentStatus;
import com.oblera.pulse.tracker.consents.Consents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConsentsTest extends PulseTestSupport {

    /**
     * Analytics, marketing and personalization get fixed statuses; only advertising varies between
     * calls, and the source is CMP in every call.
     */
    private static Consents consents(ConsentStatus advertising) {
        return new Consents(new ConsentPurposes(new ConsentPurpose(ConsentStatus.ACCEPTED, "analytics"),
                new ConsentPurpose(ConsentStatus.REJECTED, "marketing"), new ConsentPurpose(advertising, "advertising"),
                new ConsentPurpose(ConsentStatus.UNKNOWN, "personalization")), ConsentSource.CMP);
    }

    @Test
    public void sentEventsCarryTheConsents() {
        GlobalPulseTracker tracker = start(builder().build());
        // A null is set first, so the test also shows that clearing consents is accepted and that
        // a later value replaces it.
        tracker.setConsents(null);
        tracker.setConsents(consents(ConsentStatus.ACCEPTED));
        tracker.track(new JsonObject());
        Await.until("event collected", () -> !servers.collectedEvents().isEmpty());
        // Sent consents carry the source and the statuses in lower case, with purposes keyed by
        // source and purpose in upper case; an accepted purpose gives optIn true.
        JsonObject consents = servers.collectedEvents().get(0).getAsJsonObject("consents");
        assertEquals("cmp", consents.get("source").getAsString());
        JsonObject advertising = consents.getAsJsonObject("purposes").getAsJsonObject("CMP_ADVERTISING");
        assertEquals("accepted", advertising.get("status").getAsString());
        assertEquals(true, advertising.get("optIn").getAsBoolean());
    }

    @Test
    public void withdrawnAdvertisingConsentClearsStoredEventsAndResetsIdentity() {
        servers.setCollectorFails(true);
        // The collector refuses at first and the backoff base delay is very large, so the refused
        // event stays stored until retryNetworkOperations below.
        GlobalPulseTracker tracker = start(builder().advertisingIdProvider(() -> "ad-1")
                .setConfigurationOption("network_backoff_base_delay", 3600000L).build());
        tracker.setConsents(consents(ConsentStatus.ACCEPTED));
        // The second identify answer follows the consent change; the first comes from start-up.
        awaitIdentity(2);
        assertEquals(true, servers.identifyRequests().get(1).get("includeAdvertising").getAsBoolean());
        assertEquals("ad-1", servers.identifyRequests().get(1).get("aaId").getAsString());
        JsonObject event = new JsonObject();
        event.addProperty("n", 1);
        // The same event object is reused later with n changed to 2, so n tells the two track
        // calls apart at the collector.
        tracker.track(event);
        Await.until("refused batch", () -> servers.refusedBatches() > 0);

        tracker.setConsents(consents(ConsentStatus.REJECTED));
        // The tracker's client thread clears the database before the failed batch is retried.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("PulseClientThread")) {
                shadowOf(looper).idle();
            }
        }
        // The collector is made to succeed only after the client thread has handled the rejection,
        // so the retry finds the n=1 event already gone.
        servers.setCollectorFails(false);
        ((PulseTrackerImpl) tracker).retryNetworkOperations();
        awaitIdentity(3);
        assertEquals(false, servers.identifyRequests().get(2).get("includeAdvertising").getAsBoolean());
        assertFalse(servers.identifyRequests().get(2).has("aaId"));
        event.addProperty("n", 2);
        tracker.track(event);
        Await.until("event collected", () -> !servers.collectedEvents().isEmpty());
        // Exactly one event, with n of 2, arrives, so the refused n=1 event was deleted rather
        // than retried.
        assertEquals(1, servers.collectedEvents().size());
        assertEquals(2, servers.collectedEvents().get(0).get("n").getAsInt());
    }
}
