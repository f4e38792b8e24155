/*
 * Turns an optional advertising id and per-vendor identifier pairs into vendor-specific objects,
 * each left null when its input is absent.
 */
package com.oblera.pulse.tracker.advertising.vendoridentifiers

import com.oblera.pulse.tracker.advertising.PpIdValues

/**
 * Equality and hash come only from adId and ppIdValues, and the derived properties follow from
 * them.
 */
data class AdvertisingIdentifiers(private val adId: String?, private val ppIdValues: PpIdValues?) {

    // PpIdValues xandr itself doesn't contain AdId, therefore must be bundled in a dedicated object
    val xandr: XandrAdIdentifiers? =
        if (adId != null || ppIdValues?.xandr != null) {
            // For example, adId "a" with no xandr pair gives XandrAdIdentifiers(null, null, "a").
            val ppId1 = ppIdValues?.xandr?.ppId1
            val ppId2 = ppIdValues?.xandr?.ppId2
            XandrAdIdentifiers(ppId1, ppId2, adId)
        } else {
            null
        }

    val adform: AdformAdIdentifiers? =
        ppIdValues?.adform?.let {
            AdformAdIdentifiers(it.ppId1, it.ppId2)
        }

    val delta: DeltaAdIdentifiers? =
        ppIdValues?.delta?.let {
            DeltaAdIdentifiers(it.ppId1, it.ppId2)
        }
}
