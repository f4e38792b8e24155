/*
 * Two-id subtype of VendorAdIdentifiers that AdvertisingIdentifiers builds from the delta pair,
 * with its own string form, equality and hash.
 */
package com.oblera.pulse.tracker.advertising.vendoridentifiers

import com.oblera.pulse.tracker.advertising.VendorAdIdentifiers

data class DeltaAdIdentifiers (
    override val ppId1: String?,
    override val ppId2: String?
): VendorAdIdentifiers(ppId1, ppId2) {

    override fun toString(): String {
        return "DeltaAdIdentifiers{" +
                "ppId1='" + ppId1 + '\'' +
                ", ppId2='" + ppId2 + '\'' +
                '}'
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This final class is matched only by itself, so a base instance with the same ids is
        // never equal.
        if (other !is DeltaAdIdentifiers) return false

        if (ppId1 != other.ppId1) return false

        if (ppId2 != other.ppId2) return false

        return true
    }

    override fun hashCode(): Int {
        // A null counts as 0, so both ids null hashes to 0.
        var result = ppId1?.hashCode() ?: 0
        result = 31 * result + (ppId2?.hashCode() ?: 0)
        return result
    }
}
