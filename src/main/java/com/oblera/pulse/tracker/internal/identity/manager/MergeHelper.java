/*
 * Merges identity changes in two steps. mergeWithPreviousReadyIdentity first builds the identity a
 * change will have. mergeWithCisIdentity later replaces it with CIS's answer.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.repository.Identity;

/**
 * Builds the full identity of a stored change from the identity before it, and completes it with
 * what CIS answered.
 */
class MergeHelper {

    /**
     * The change's own values replace the previous ones. Only a tracking change of a ready identity
     * stays ready; every other change is completed by CIS. A new environment id drops the old
     * environment id and JWE, so CIS hands out new ones.
     */
    public Identity mergeWithPreviousReadyIdentity(Identity previous, Identity change) {
        String environmentId = previous != null ? previous.environmentId : null;
        String userId = previous != null ? previous.userId : null;
        String adId = previous != null ? previous.adId : null;
        String jweToken = previous != null ? previous.jweToken : null;
        // With no previous identity, all ids start null and both tracking values start as UNKNOWN.
        int doTrackingApp = previous != null ? previous.doTrackingApp : Identity.UNKNOWN;
        int doTrackingCis = previous != null ? previous.doTrackingCis : Identity.UNKNOWN;
        boolean ready = false;
        // Example: a CHANGED_USER_ID change over a ready identity keeps the environment id,
        // advertising id, JWE and tracking values, takes the new user id, and is not ready. An
        // unknown change type changes nothing and is not ready either.
        switch (change.changeType) {
            case Identity.CHANGED_ENVIRONMENT_ID:
                environmentId = null;
                jweToken = null;
                break;
            case Identity.CHANGED_USER_ID:
                userId = change.userId;
                break;
            case Identity.CHANGED_TRACKING:
                doTrackingApp = change.doTrackingApp;
                ready = previous != null && previous.isReady();
                break;
            // Both values are taken from the change even when they are null.
            case Identity.CHANGED_ADVERTISEMENT_CONSENT:
                userId = change.userId;
                jweToken = change.jweToken;
                break;
            default:
                break;
        }
        // ppId and refreshAfter always come from the previous identity, never from the change.
        return new Identity(change.id, change.changeType, environmentId, userId, adId, jweToken, doTrackingApp,
                doTrackingCis, ready, previous != null ? previous.ppId : null, previous != null ? previous.refreshAfter : null);
    }

    /**
     * CIS's answer with the stored row's id, change type and the app's tracking choice.
     */
    public Identity mergeWithCisIdentity(Identity request, Identity cis) {
        // CIS's tracking value and ppId replace the request's values.
        return new Identity(request.id, request.changeType, cis.environmentId, cis.userId, cis.adId, cis.jweToken,
                request.doTrackingApp, cis.doTrackingCis, true, cis.ppId, cis.refreshAfter);
    }
}
