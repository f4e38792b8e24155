/*
 * Mirrors the most recent ready identity from the local identity store into the live-data holders
 * exposed by the environment. The constructor publishes once, then registers
 * fetchIdentityAndUpdateLiveData with the identification manager, so each finished identification
 * re-reads the store and republishes. A refresh posts five values: environment id, JWE token, user
 * id, tracking flag and advertising identifiers. When no ready identity exists, it posts a reset
 * set instead.
 */
package com.oblera.pulse.tracker.internal.identity.livedata;

import com.oblera.pulse.tracker.advertising.vendoridentifiers.AdvertisingIdentifiers;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.identity.manager.AdvertisingIdentifiersManager;
import com.oblera.pulse.tracker.internal.identity.manager.IdentificationManager;
import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.utils.AssertionUtils;

import androidx.lifecycle.MutableLiveData;

public class LiveDataManager {
    private static final String XANDR_VENDOR = "xandr";
    private final PulseEnvironment pulseEnvironment;
    private final IdentityDao identityDao;
    private final AdvertisingIdentifiersManager advertisingIdentifiersManager;

    /**
     * Casts the environment's holder to MutableLiveData so this class can post into it. The four
     * getters below follow the same pattern, and a holder of another type would fail the cast at
     * runtime.
     */
    private MutableLiveData getAdvertisingIdentifiersLiveData() {
        return (MutableLiveData) pulseEnvironment.getAdvertisingIdentifiersLiveData();
    }

    private MutableLiveData getDoTrackingLiveData() {
        return (MutableLiveData) pulseEnvironment.getDoTrackingLiveData();
    }

    private MutableLiveData getEnvironmentIdLiveData() {
        return (MutableLiveData) pulseEnvironment.getEnvironmentIdLiveData();
    }

    private MutableLiveData getJweTokenLiveData() {
        return (MutableLiveData) pulseEnvironment.getJweTokenLiveData();
    }

    private MutableLiveData getUserIdLiveData() {
        return (MutableLiveData) pulseEnvironment.getUserIdLiveData();
    }

    public LiveDataManager(PulseEnvironment pulseEnvironment, IdentityDao identityDao, IdentificationManager identificationManager, AdvertisingIdentifiersManager advertisingIdentifiersManager) {
        this.pulseEnvironment = pulseEnvironment;
        this.identityDao = identityDao;
        this.advertisingIdentifiersManager = advertisingIdentifiersManager;
        // Publishing before registering lets observers see stored state at once, without waiting
        // for the first identification round.
        fetchIdentityAndUpdateLiveData();
        identificationManager.addListener(this::fetchIdentityAndUpdateLiveData);
    }

    private AdvertisingIdentifiers getAdvertisingIdentifiers(Identity identity) {
        return advertisingIdentifiersManager.getAdvertisingIdentifiersForVendors(identity);
    }

    private Identity retrieveFromDatabase() {
        Identity identity = identityDao.getLastReady();
        if (identity != null) {
            // The check runs only when a row exists; a null result passes through so
            // updateLiveData can publish the reset values.
            AssertionUtils.assertTrue("Queried for a ready identity but got a not ready one.", identity.isReady());
        }
        return identity;
    }

    private void updateLiveData(Identity identity) {
        // With no ready identity every holder is cleared, and tracking is posted as false rather
        // than null, so observers of the flag always get a boolean.
        if (identity == null) {
            getEnvironmentIdLiveData().postValue(null);
            getJweTokenLiveData().postValue(null);
            getUserIdLiveData().postValue(null);
            getDoTrackingLiveData().postValue(false);
            getAdvertisingIdentifiersLiveData().postValue(null);
            return;
        }
        getEnvironmentIdLiveData().postValue(identity.environmentId);
        getJweTokenLiveData().postValue(identity.jweToken);
        getUserIdLiveData().postValue(identity.userId);
        // postValue hands values over asynchronously; if several posts to one holder land before
        // the main thread runs, observers see only the last.
        getDoTrackingLiveData().postValue(identity.isTrackingAllowed());
        getAdvertisingIdentifiersLiveData().postValue(getAdvertisingIdentifiers(identity));
    }

    public void fetchIdentityAndUpdateLiveData() {
        updateLiveData(retrieveFromDatabase());
    }
}
