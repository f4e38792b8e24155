/*
 * Opens custom consent actions in a Custom Tab. The action id is treated as a URL, and the client
 * id and UTM query parameters are appended to it. The handler also registers CCPA and GDPR
 * campaigns, flagged as logged in when the user is signed in. The client id is derived once, when
 * the singleton is built. A missing redirect URI, or one with no dot or with nothing after its
 * last dot, makes construction throw.
 */
package se.synenia.media.reader.consentmanagement.action

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import org.koin.core.annotation.Singleton
import se.synenia.prenly.domain.account.service.UserDataProvider
import timber.log.Timber
import unnamed.AppVariantConfig

@Singleton
class ObleraActionHandler(
    private val application: Application,
    private val userDataProvider: UserDataProvider,
    appVariantConfig: AppVariantConfig,
): CustomActionHandler {
    // The public client id is the last dot-separated segment of the redirect URI
    private val publicClientId = appVariantConfig.obleraAccountSDKRedirectURI?.substringAfterLast('.', "")
        ?.takeIf { it.isNotEmpty() }
        ?: error("OAuth public client id not found in app variant config")

    /**
     * Single quotes at either end of the action id are stripped before it is parsed as a URI. A
     * null id launches nothing.
     */
    override fun handleAction(consentAction: ConsentAction) {
        consentAction.customActionId
            ?.trim { it == '\'' }
            ?.let { customActionID ->
                try {
                    // FLAG_ACTIVITY_NEW_TASK is required because the tab is started from the
                    // Application context, which has no activity task of its own.
                    CustomTabsIntent.Builder()
                        .build()
                        .apply { intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                        .launchUrl(
                            application,
                            Uri.parse(customActionID)
                                .buildUpon()
                                .appendQueryParameter(PSI_CLIENT_ID_QUERY_KEY, publicClientId)
                                .appendQueryParameter(PSI_SOURCE_QUERY_KEY, PSI_SOURCE_QUERY_VALUE)
                                .appendQueryParameter(PSI_MEDIUM_QUERY_KEY, PSI_MEDIUM_QUERY_VALUE)
                                .build()
                        )
                } catch (error: Exception) {
                    // Failures are logged with the untrimmed action id and swallowed, so a bad URL
                    // or launch error never reaches the CMP callback.
                    Timber.e(error, "Failed launching browser to perform CMP action:${consentAction.customActionId}")
                }
            }
    }

    override fun setupConfiguration(configBuilder: SpConfigDataBuilder) {
        // Login state is read on each call, so the flag matches the moment the config is built.
        // When signed in, both campaigns get loggedin=true. Otherwise neither gets targeting
        // parameters.
        if (userDataProvider.isLoggedIn()) {
            configBuilder += CampaignType.CCPA to listOf(TARGETING_PARAM_LOGGED_IN to "true")
            configBuilder += CampaignType.GDPR to listOf(TARGETING_PARAM_LOGGED_IN to "true")
        } else {
            configBuilder += CampaignType.CCPA
            configBuilder += CampaignType.GDPR
        }
    }

    /**
     * Keys and values appended to the action URL, plus the targeting key passed to both campaigns.
     */
    companion object {
        const val TARGETING_PARAM_LOGGED_IN = "loggedin"
        const val PSI_CLIENT_ID_QUERY_KEY = "client_id"
        const val PSI_SOURCE_QUERY_KEY = "utm_source"
        const val PSI_SOURCE_QUERY_VALUE = "cmp"
        const val PSI_MEDIUM_QUERY_KEY = "utm_medium"
        const val PSI_MEDIUM_QUERY_VALUE = "psi"
    }
}
