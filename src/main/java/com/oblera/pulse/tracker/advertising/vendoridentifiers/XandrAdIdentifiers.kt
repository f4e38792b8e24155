/*
 * Subtype of VendorAdIdentifiers that adds an advertising id; AdvertisingIdentifiers builds it
 * when either adId or the xandr pair is present.
 */
package com.oblera.pulse.tracker.advertising.vendoridentifiers

import com.oblera.pulse.tracker.advertising.VendorAdIdentifiers

data class XandrAdIdentifiers (
    override val ppId1: String?,
    override val ppId2: String?,
    val adId: String?
) : VendorAdIdentifiers(ppId1, ppId2) {

    override fun toString(): String {
        return "XandrAdIdentifiers{" +
                "ppId1='" + ppId1 + '\'' +
                ", ppId2='" + ppId2 + '\'' +
                ", adId='" + adId + '\'' +
                '}'
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // All three values are compared, so a different adId alone makes two instances unequal.
        if (other !is XandrAdIdentifiers) return false

        if (ppId1 != other.ppId1) return false
        if (ppId2 != other.ppId2) return false
        if (adId != other.adId) return false

        return true
    }

    override fun hashCode(): Int {
        // A null counts as 0, so ppId1 "x" with the rest null gives 120, then 3720, then 115320.
        var result = ppId1?.hashCode() ?: 0
        result = 31 * result + (ppId2?.hashCode() ?: 0)
        result = 31 * result + (adId?.hashCode() ?: 0)
        return result
    }
}
