/*
 * Base pair of nullable vendor identifiers that the vendor-specific data classes extend,
 * overriding both ids.
 */
package com.oblera.pulse.tracker.advertising

open class VendorAdIdentifiers(open val ppId1: String?, open val ppId2: String?) {

    override fun toString(): String {
        return "AdvertisingIdentifiers{" +
                "ppId1='" + ppId1 + '\'' +
                ", ppId2='" + ppId2 + '\'' +
                '}'
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact runtime class, so a base instance never equals a subclass instance
        // holding the same ids.
        if (other == null || javaClass != other.javaClass) return false

        other as VendorAdIdentifiers

        if (ppId1 != other.ppId1) return false
        if (ppId2 != other.ppId2) return false

        return true
    }

    override fun hashCode(): Int {
        // A null id counts as 1, so both null gives 32, then 993.
        var result = 31 + (ppId1?.hashCode() ?: 1)
        result = 31 * result + (ppId2?.hashCode() ?: 1)
        return result
    }
}
