// Stand-in for the Sourcepoint CMP SDK (see SpConsentLib.kt): the library and its consent view.
package com.sourcepoint.cmplibrary.creation.delegate

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.creation.SpCmpBuilder
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.ActionType
import com.sourcepoint.cmplibrary.model.exposed.ConsentStatus
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import com.sourcepoint.cmplibrary.util.storeConsents
import kotlinx.serialization.json.JsonPrimitive

fun spConsentLibLazy(block: SpCmpBuilder.() -> Unit): Lazy<SpConsentLib> = lazy {
    val builder = SpCmpBuilder().apply(block)
    StandInConsentLib(requireNotNull(builder.activity), requireNotNull(builder.spClient), requireNotNull(builder.spConfig))
}

/** Shows its message or privacy manager as a ConsentView, once the client asks it to. */
class StandInConsentLib(val activity: Activity, val client: SpClient, val config: SpConfig) : SpConsentLib {
    var disposed = false
        private set

    /**
     * Never asks a server and always hands the client a view through onUIReady, while the SDK may
     * find no message due and go straight to onSpFinished.
     */
    override fun loadMessage() = load(ConsentView(this, null))

    /**
     * pmTab and campaignType are ignored; only pmId reaches the view.
     */
    override fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType) = load(ConsentView(this, pmId))

    private fun load(view: ConsentView) {
        if (!disposed) client.onUIReady(view)
    }

    override fun showView(view: View) = activity.addContentView(view, ViewGroup.LayoutParams(-1, -1))

    override fun removeView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    override fun dispose() {
        disposed = true
    }
}

/** The message (privacyManagerId null) or privacy manager, where the user makes a choice. */
class ConsentView(private val lib: StandInConsentLib, val privacyManagerId: String?) : FrameLayout(lib.activity) {
    init {
        isFocusableInTouchMode = true
    }

    /** The user's choice: the accepted categories, each vendor's grants and the TC string. */
    fun choose(actionType: ActionType, acceptedCategories: List<String>, grants: Map<String, GDPRPurposeGrants>, tcString: String) {
        val consent = GDPRConsent(acceptedCategories, ConsentStatus(actionType == ActionType.ACCEPT_ALL, actionType == ActionType.REJECT_ALL),
            grants, mapOf("IABTCF_TCString" to JsonPrimitive(tcString)))
        val consents = SPConsents(SPGDPRConsent(consent))
        storeConsents(lib.activity, consents)
        lib.client.onAction(this, ConsentAction(actionType, CampaignType.GDPR))
        lib.client.onConsentReady(consents)
        lib.client.onUIFinished(this)
        lib.client.onSpFinished(consents)
    }

    /** A custom action button of the message. */
    fun customAction(customActionId: String) {
        lib.client.onAction(this, ConsentAction(ActionType.CUSTOM, CampaignType.GDPR, customActionId))
    }
}
