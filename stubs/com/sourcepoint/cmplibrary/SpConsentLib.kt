// Stand-in for the Sourcepoint CMP SDK, which no registry here serves: only the members the app
// calls. It makes no consents of its own; they come from what the user (or a test) chooses in its
// ConsentView, are kept in the app's storage and reach the app through the SpClient callbacks.
package com.sourcepoint.cmplibrary

import android.view.View
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import org.json.JSONObject

interface SpConsentLib {
    fun loadMessage()
    fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType)
    fun showView(view: View)
    fun removeView(view: View)
    fun dispose()
}

interface SpClient {
    fun onSpFinished(sPConsents: SPConsents)
    fun onAction(view: View, consentAction: ConsentAction): ConsentAction
    fun onConsentReady(consent: SPConsents)
    fun onError(error: Throwable)
    fun onNoIntentActivitiesFound(url: String)
    fun onUIReady(view: View)
    fun onUIFinished(view: View)
    fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController)
    fun onMessageReady(message: JSONObject)
}

/**
 * Declares nothing here; the SDK's controller has methods the client calls to act on a native
 * message.
 */
interface NativeMessageController
