package com.oblera.pulse.tracker.consents

import androidx.annotation.Keep
import unnamed.yy6

/**
 * All four purposes are non-null, so each must be supplied, even with status UNKNOWN.
 */
@Keep
data class ConsentPurposes internal constructor(
    @yy6("CMP_ANALYTICS") val analyticsConsentPurpose: ConsentPurpose,
    @yy6("CMP_MARKETING") val marketingConsentPurpose: ConsentPurpose,
    @yy6("CMP_ADVERTISING") val advertisingConsentPurpose: ConsentPurpose,
    @yy6("CMP_PERSONALIZATION") val personalizationConsentPurpose: ConsentPurpose
) {
    override fun toString(): String {
        return "ConsentPurposes(analyticsConsentPurpose=$analyticsConsentPurpose, marketingConsentPurpose=$marketingConsentPurpose, advertisingConsentPurpose=$advertisingConsentPurpose, personalizationConsentPurpose=$personalizationConsentPurpose)"
    }
}
