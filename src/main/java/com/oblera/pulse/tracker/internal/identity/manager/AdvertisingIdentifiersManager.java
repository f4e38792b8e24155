/*
 * Narrows an identity's ppId values down to the advertising vendors the environment lists, and
 * returns them together with the identity's advertising id. Vendors that are not listed get null.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.advertising.PpIdValues;
import com.oblera.pulse.tracker.advertising.VendorAdIdentifiers;
import com.oblera.pulse.tracker.advertising.vendoridentifiers.AdvertisingIdentifiers;
import com.oblera.pulse.tracker.advertising.vendors.AdvertisingVendors;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.utils.HashUtils;

import java.util.List;

/**
 * The advertising identifiers of an identity for the environment's vendors; Xandr's ppId2 is
 * handed on hashed.
 */
public class AdvertisingIdentifiersManager {
    private final PulseEnvironment pulseEnvironment;

    public AdvertisingIdentifiersManager(PulseEnvironment pulseEnvironment) {
        this.pulseEnvironment = pulseEnvironment;
    }

    public AdvertisingIdentifiers getAdvertisingIdentifiersForVendors(Identity identity) {
        PpIdValues ppId = identity.ppId;
        // Without ppId values only the advertising id is returned, whatever vendors are
        // configured.
        if (ppId == null) {
            return new AdvertisingIdentifiers(identity.adId, null);
        }
        List<AdvertisingVendors> vendors = pulseEnvironment.getAdvertisingVendors();
        // This vendor's ppId1 is kept as it is and its ppId2 is replaced by its hash. This happens
        // only when the vendor is listed and has values.
        VendorAdIdentifiers xandr = vendors.contains(AdvertisingVendors.XANDR) ? ppId.getXandr() : null;
        if (xandr != null) {
            xandr = new VendorAdIdentifiers(xandr.getPpId1(), HashUtils.getXandrPPID2HashedString(xandr.getPpId2()));
        }
        // New objects are built each time, so the identity's own ppId values are left untouched.
        return new AdvertisingIdentifiers(identity.adId, new PpIdValues(xandr,
                vendors.contains(AdvertisingVendors.ADFORM) ? ppId.getAdform() : null,
                vendors.contains(AdvertisingVendors.DELTA) ? ppId.getDelta() : null));
    }
}
