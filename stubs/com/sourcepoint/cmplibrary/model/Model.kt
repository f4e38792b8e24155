// Stand-in for the Sourcepoint CMP SDK (see SpConsentLib.kt).
package com.sourcepoint.cmplibrary.model

import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.exposed.ActionType

/**
 * A data class here; the SDK's ConsentAction is an interface.
 */
data class ConsentAction(val actionType: ActionType, val campaignType: CampaignType, val customActionId: String? = null)

enum class PMTab {
    DEFAULT,
    PURPOSES,
    VENDORS
}

enum class MessageLanguage {
    BULGARIAN, CATALAN, CHINESE, CROATIAN, CZECH, DANISH, DUTCH, ENGLISH, ESTONIAN, FINNISH, FRENCH,
    GAELIC, GERMAN, GREEK, HUNGARIAN, ICELANDIC, ITALIAN, JAPANESE, LATVIAN, LITHUANIAN, NORWEGIAN,
    POLISH, PORTUGUESE, ROMANIAN, RUSSIAN, SERBIAN_LATIN, SLOVAKIAN, SLOVENIAN, SPANISH, SWEDISH, TURKISH
}
