// Stand-in for the Sourcepoint CMP SDK (see SpConsentLib.kt).
package com.sourcepoint.cmplibrary.exception

enum class CampaignType {
    GDPR,
    CCPA
}
