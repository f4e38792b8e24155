/*
 * Checks identity handling through the identify endpoint. User changes and environment resets each
 * trigger a new identify request, tracking toggles decide which events are sent, and advertising
 * identifiers follow the chosen vendors. awaitIdentity counts identify answers, so the number
 * passed to it rises by one with each identity change.
 */
package com.oblera.pulse.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.oblera.pulse.tracker.advertising.vendoridentifiers.AdvertisingIdentifiers;
import com.oblera.pulse.tracker.advertising.vendors.AdvertisingVendors;
import com.oblera.pulse.tracker.environment.LiveDataHolder;
import com.oblera.pulse.tracker.internal.utils.HashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest extends PulseTestSupport {

    @Test
    public void userAndEnvironmentChangesGoThroughCis() {
        GlobalPulseTracker tracker = start(builder().build());
        String environmentId = awaitIdentity(1);
        // The token and the tracking flag come from the first identify answer and are posted after
        // the environment id, which awaitIdentity waits for.
        assertEquals("jwe", LiveDataHolder.jweTokenLiveData.getValue().substring(0, 3));
        assertEquals(true, LiveDataHolder.doTrackingLiveData.getValue());

        tracker.setUserIdentified("user-1");
        // Identifying a user sends a second identify request but keeps the same environment id.
        assertEquals(environmentId, awaitIdentity(2));
        Await.until("user id", () -> "user-1".equals(LiveDataHolder.userIdLiveData.getValue()));
        assertEquals("user-1", servers.identifyRequests().get(1).get("userId").getAsString());

        tracker.setUserAnonymous();
        awaitIdentity(3);
        // Going anonymous sends a third request and clears the user id to null.
        Await.until("anonymous", () -> LiveDataHolder.userIdLiveData.getValue() == null);

        tracker.resetEnvironmentId();
        // Resetting the environment id makes the fourth answer carry a different id.
        assertNotEquals(environmentId, awaitIdentity(4));
    }

    @Test
    public void eventsOfADeniedIdentityAreDeletedUnsent() {
        GlobalPulseTracker tracker = start(builder().build());
        JsonObject first = new JsonObject();
        first.addProperty("n", 1);
        JsonObject second = new JsonObject();
        second.addProperty("n", 2);
        // The first event is tracked while tracking is off; only the second, tracked after
        // tracking is turned back on, is expected at the collector.
        tracker.enableTracking(false);
        tracker.track(first);
        tracker.enableTracking(true);
        tracker.track(second);
        Await.until("event collected", () -> !servers.collectedEvents().isEmpty());
        assertEquals(1, servers.collectedEvents().size());
        assertEquals(2, servers.collectedEvents().get(0).get("n").getAsInt());
    }

    @Test
    public void advertisingIdentifiersOfTheChosenVendors() {
        start(builder().advertisingVendors(Arrays.asList(AdvertisingVendors.XANDR, AdvertisingVendors.ADFORM)).build());
        String environmentId = awaitIdentity(1);
        // Each expected identifier is built from the answered environment id, so the values differ
        // from run to run; DELTA was not chosen, so its entry is null.
        AdvertisingIdentifiers identifiers = LiveDataHolder.advertisingIdentifiersLiveData.getValue();
        assertEquals("ad-" + environmentId, identifiers.getXandr().getAdId());
        assertEquals(HashUtils.getXandrPPID2HashedString("xandr-2-" + environmentId), identifiers.getXandr().getPpId2());
        assertEquals("adform-1-" + environmentId, identifiers.getAdform().getPpId1());
        assertNull(identifiers.getDelta());
    }
}
