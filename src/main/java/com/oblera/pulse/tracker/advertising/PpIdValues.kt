/*
 * Groups optional identifier pairs for three vendors and compares them by value; the hand-written
 * equals, hashCode and toString replace the versions a data class would generate.
 */
package com.oblera.pulse.tracker.advertising

data class PpIdValues (
    val xandr: VendorAdIdentifiers?,
    val adform: VendorAdIdentifiers?,
    val delta: VendorAdIdentifiers?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as PpIdValues

        // Each field compares through VendorAdIdentifiers.equals or a subclass override.
        if (xandr != other.xandr) return false
        if (adform != other.adform) return false
        if (delta != other.delta) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field counts as 1, so all three null gives 32, then 993, then 30784.
        var result = 31 + (xandr?.hashCode() ?: 1)
        result = 31 * result + (adform?.hashCode() ?: 1)
        result = 31 * result + (delta?.hashCode() ?: 1)
        return result
    }

    override fun toString(): String {
        return "PpIdValues{" +
                "xandr=" + xandr +
                ", adform=" + adform +
                ", delta=" + delta +
                '}'
    }
}
