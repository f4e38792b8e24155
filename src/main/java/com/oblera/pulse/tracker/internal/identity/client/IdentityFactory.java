package com.oblera.pulse.tracker.internal.identity.client;

import com.oblera.pulse.tracker.internal.repository.Identity;

/**
 * Every method builds an unsaved identity whose second constructor argument marks the kind of
 * change: 5 refresh, 4 advertisement consent, 1 environment id, 3 tracking, 2 user id.
 */
class IdentityFactory {
    public IdentityFactory() {}

    public Identity createForIdentityRefresh() {
        return new Identity(0, 5, null, null, null, null, 0, 0, false, null, null);
    }

    /**
     * Creates a new identity object which signals that the advertisement ID and the
     * IAB purpose consent have changed.
     *
     * @param advertisingId the advertisement ID. Can be null.
     * @param iabPurposeConsents the IAB purpose consent TCF string. Can be null.
     * @return an identity object
     */
    @SuppressWarnings("SameParameterValue")
    public Identity createForAdvertisementConsent(String advertisingId, String iabPurposeConsents) {
        return new Identity(0, 4, null, advertisingId, null, iabPurposeConsents, 0, 0, false, null, null);
    }

    @Deprecated
    public Identity createForAdvertisementConsent() {
        return createForAdvertisementConsent(null, null);
    }

    public Identity createForEnvironmentId() {
        return new Identity(0, 1, null, null, null, null, 0, 0, false, null, null);
    }

    public Identity createForTracking(int tracking) {
        return new Identity(0, 3, null, null, null, null, tracking, 0, false, null, null);
    }

    public Identity createForUserId(String userId) {
        // The user id goes in the same argument position as advertisingId in
        // createForAdvertisementConsent.
        return new Identity(0, 2, null, userId, null, null, 0, 0, false, null, null);
    }
}
