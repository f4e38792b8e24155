/*
 * Checks how MergeHelper folds a change record into the last ready Identity, and how the identity
 * service's JSON answer becomes an Identity. A change carries its own id, its type and the changed
 * value. The merge takes the rest from the previous identity and decides readiness.
 * mergeWithCisIdentity later completes a not-ready result from the service answer.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.oblera.pulse.tracker.advertising.PpIdValues;
import com.oblera.pulse.tracker.internal.network.converter.IdentityResponseConverter;
import com.oblera.pulse.tracker.internal.network.converter.PpIdValuesConverter;
import com.oblera.pulse.tracker.internal.repository.Identity;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.converter.gson.GsonConverterFactory;

public class IdentityRulesTest {
    private final MergeHelper mergeHelper = new MergeHelper();
    private final Identity ready = new Identity(4, 0, "env", "user", "ad", "jwe", Identity.ALLOW, Identity.ALLOW, true, null, null);

    /**
     * Change records get id 5 and carry only the type, a user id and the app tracking flag; every
     * other field is null, zero or not ready.
     */
    private static Identity change(int type, String userId, int tracking) {
        return new Identity(5, type, null, userId, null, null, tracking, 0, false, null, null);
    }

    @Test
    public void changesMergeWithThePreviousIdentity() {
        // An environment change clears environmentId and the jwe token but keeps the user, and the
        // result is not ready.
        Identity environment = mergeHelper.mergeWithPreviousReadyIdentity(ready, change(Identity.CHANGED_ENVIRONMENT_ID, null, 0));
        assertNull(environment.environmentId);
        assertNull(environment.jweToken);
        assertEquals("user", environment.userId);
        assertFalse(environment.isReady());

        Identity tracking = mergeHelper.mergeWithPreviousReadyIdentity(ready, change(Identity.CHANGED_TRACKING, null, Identity.DENY));
        assertTrue(tracking.isReady());
        // A tracking change stays ready and carries the change's id 5, not the previous 4.
        assertEquals(5, tracking.id);
        assertFalse(tracking.isTrackingAllowed());
        // With no previous ready identity, the merge result is not ready.
        assertFalse(mergeHelper.mergeWithPreviousReadyIdentity(null, change(Identity.CHANGED_TRACKING, null, Identity.DENY)).isReady());

        Identity user = mergeHelper.mergeWithPreviousReadyIdentity(ready, change(Identity.CHANGED_USER_ID, "other", 0));
        assertEquals("other", user.userId);
        // A user change keeps the old token, yet the result is not ready.
        assertEquals("jwe", user.jweToken);
        assertFalse(user.isReady());

        Identity cis = new Identity(0, 0, "env2", "other", null, "jwe2", 0, Identity.DENY, true, null, null);
        // The service supplies env2, while id 5 and the app flag ALLOW come from the merged
        // change; the service's DENY alone is enough to turn tracking off.
        Identity merged = mergeHelper.mergeWithCisIdentity(user, cis);
        assertEquals(5, merged.id);
        assertEquals(Identity.ALLOW, merged.doTrackingApp);
        assertEquals("env2", merged.environmentId);
        assertFalse(merged.isTrackingAllowed());
    }

    @Test
    public void cisAnswersWithoutEnvironmentOrTrackingAreRefused() throws Exception {
        GsonConverterFactory gson = GsonConverterFactory.create(new GsonBuilder()
                .registerTypeAdapter(PpIdValues.class, new PpIdValuesConverter())
                .registerTypeAdapter(IdentityResponse.class, new IdentityResponseConverter()).create());
        // ResponseConverter maps the parsed envelope to an Identity; the raw cast bridges the
        // converter's unknown result type.
        ConverterFactory.ResponseConverter converter = new ConverterFactory.ResponseConverter(
                (retrofit2.Converter) gson.responseBodyConverter(ConverterFactory.IdentityEnvelope.class, null, null));
        MediaType json = MediaType.get("application/json");
        Identity identity = converter.convert(ResponseBody.create(
                "{\"data\":{\"environmentId\":\"env\",\"jwe\":\"jwe\",\"doTracking\":false,\"ppId\":{\"delta\":{\"ppId1\":\"d1\"}}}}", json));
        assertEquals(Identity.DENY, identity.doTrackingCis);
        assertTrue(identity.isReady());
        assertEquals("d1", identity.ppId.getDelta().getPpId1());
        assertNull(identity.ppId.getXandr());
        // An answer without doTracking yields null, and so does the next one, which lacks
        // environmentId.
        assertNull(converter.convert(ResponseBody.create("{\"data\":{\"environmentId\":\"env\",\"jwe\":\"jwe\"}}", json)));
        assertNull(converter.convert(ResponseBody.create("{\"data\":{\"jwe\":\"jwe\",\"doTracking\":true}}", json)));
    }
}
