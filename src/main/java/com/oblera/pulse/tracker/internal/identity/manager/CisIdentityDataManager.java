/*
 * Builds the identify request from an identity, the current consents and the environment. Tokens
 * and the user id come from the identity. Tracker type, version and client id come from the
 * environment. A single flag decides whether advertising data is included or left null.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.advertising.vendors.AdvertisingVendors;
import com.oblera.pulse.tracker.consents.Consents;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.environment.TrackerProperties;
import com.oblera.pulse.tracker.internal.consents.manager.ConsentsManager;
import com.oblera.pulse.tracker.internal.repository.Identity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns an identity into the identify request. Advertising data is asked for when advertising
 * consent is given, or, before any consents are set, when the environment does not require an
 * opt-in; only then does the request carry the advertising id and vendors.
 */
class CisIdentityDataManager {
    private final PulseEnvironment pulseEnvironment;
    private final ConsentsManager consentsManager;

    CisIdentityDataManager(PulseEnvironment pulseEnvironment, ConsentsManager consentsManager) {
        this.pulseEnvironment = pulseEnvironment;
        this.consentsManager = consentsManager;
    }

    public IdentityRequest process(Identity identity) {
        Consents consents = consentsManager.getConsents();
        // Null consents means none are set yet, so the opt-in setting decides: when no opt-in is
        // required, advertising is included until consents arrive. Once consents exist, only the
        // advertising consent counts.
        boolean includeAdvertising = consents != null ? consents.isAdvertisingConsentAccepted()
                : !pulseEnvironment.getRequireAdvertisingOptIn();
        List<String> vendors = new ArrayList<>();
        for (AdvertisingVendors vendor : pulseEnvironment.getAdvertisingVendors()) {
            // Locale.ROOT keeps the lowercase vendor names the same whatever the device locale is.
            vendors.add(vendor.name().toLowerCase(Locale.ROOT));
        }
        TrackerProperties tracker = pulseEnvironment.getTrackerProperties();
        // When advertising is excluded, the advertising id and the vendor list are null and the
        // flag is false.
        return new IdentityRequest(identity.jweToken, identity.userId,
                includeAdvertising ? pulseEnvironment.getAdvertisingId() : null,
                tracker.getType(), tracker.getVersionName(), pulseEnvironment.getSdrnAppClientId(),
                includeAdvertising, includeAdvertising ? vendors : null);
    }
}
