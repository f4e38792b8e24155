// Stand-in for the Sourcepoint CMP SDK (see SpConsentLib.kt).
package com.sourcepoint.cmplibrary.model.exposed

import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.MessageLanguage
import kotlinx.serialization.json.JsonElement

/**
 * Four of the SDK's action types, without their codes.
 */
enum class ActionType {
    ACCEPT_ALL,
    REJECT_ALL,
    SAVE_AND_EXIT,
    CUSTOM
}

data class ConsentStatus(val consentedAll: Boolean, val rejectedAny: Boolean)

/** A vendor's consent, and its consent for each purpose it lists. */
data class GDPRPurposeGrants(val granted: Boolean, val purposeGrants: Map<String, Boolean>)

data class GDPRConsent(
    val acceptedCategories: List<String>?,
    val consentStatus: ConsentStatus?,
    val grants: Map<String, GDPRPurposeGrants>,
    val tcData: Map<String, JsonElement>
)

data class SPGDPRConsent(val consent: GDPRConsent)

/**
 * No CCPA part, unlike the SDK's.
 */
data class SPConsents(val gdpr: SPGDPRConsent? = null)

data class SpConfig(
    val accountId: Int,
    val propertyId: Int,
    val propertyName: String,
    val messageLanguage: MessageLanguage,
    val campaigns: Map<CampaignType, List<Pair<String, String>>>
)
