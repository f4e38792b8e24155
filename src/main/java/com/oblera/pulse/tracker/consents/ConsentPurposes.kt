/*
 * Groups the analytics, marketing, advertising and personalization purposes, which Gson maps to
 * CMP_-prefixed JSON keys.
 */
package com.oblera.pulse.tracker.consents

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ConsentPurposes internal constructor(
    @SerializedName("CMP_ANALYTICS") val analyticsConsentPurpose: ConsentPurpose,
    @SerializedName("CMP_MARKETING") val marketingConsentPurpose: ConsentPurpose,
    @SerializedName("CMP_ADVERTISING") val advertisingConsentPurpose: ConsentPurpose,
    @SerializedName("CMP_PERSONALIZATION") val personalizationConsentPurpose: ConsentPurpose
) {
    /**
     * Prints each property name with its nested ConsentPurpose, in the same shape as the data
     * class default.
     */
    override fun toString(): String {
        return "ConsentPurposes(analyticsConsentPurpose=$analyticsConsentPurpose, marketingConsentPurpose=$marketingConsentPurpose, advertisingConsentPurpose=$advertisingConsentPurpose, personalizationConsentPurpose=$personalizationConsentPurpose)"
    }
}
