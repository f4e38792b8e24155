/*
 * Wraps the purposes with their optional source and detects changes in advertising opt-in.
 */
package com.oblera.pulse.tracker.consents

data class Consents internal constructor(
        val purposes: ConsentPurposes,
        val source: ConsentSource?
) {
    val isAdvertisingConsentAccepted: Boolean
        get() = this.purposes.advertisingConsentPurpose.optIn

    fun isAdvertisingConsentChanged(oldConsents: Consents?): Boolean {
        // With no earlier consents, any current value counts as changed.
        oldConsents ?: return true
        return oldConsents.isAdvertisingConsentAccepted != this.isAdvertisingConsentAccepted
    }

    override fun toString(): String {
        return "Consents(purposes=$purposes, source=$source)"
    }
}
