// Stand-in for the Sourcepoint CMP SDK (see SpConsentLib.kt): the builders.
package com.sourcepoint.cmplibrary.creation

import android.app.Activity
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.exposed.SpConfig

class SpConfigDataBuilder {
    var accountId = 0
    var propertyId = 0
    var propertyName = ""
    var messLanguage = MessageLanguage.ENGLISH
    /**
     * Campaigns form a map by type here, so re-adding a type replaces its parameters; the SDK's
     * SpConfig lists campaigns.
     */
    private val campaigns = LinkedHashMap<CampaignType, List<Pair<String, String>>>()

    operator fun plusAssign(campaignType: CampaignType) {
        campaigns[campaignType] = emptyList()
    }

    /** A campaign with its targeting parameters. */
    operator fun plusAssign(campaign: Pair<CampaignType, List<Pair<String, String>>>) {
        campaigns[campaign.first] = campaign.second
    }

    fun build() = SpConfig(accountId, propertyId, propertyName, messLanguage, campaigns.toMap())
}

fun config(block: SpConfigDataBuilder.() -> Unit): SpConfig = SpConfigDataBuilder().apply(block).build()

class SpCmpBuilder {
    var spClient: SpClient? = null
    var spConfig: SpConfig? = null
    var activity: Activity? = null
}
