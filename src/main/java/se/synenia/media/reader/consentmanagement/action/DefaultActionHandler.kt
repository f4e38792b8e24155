/*
 * Fallback handler used when no custom handler type is configured: it ignores consent actions and
 * registers only the GDPR campaign.
 */
package se.synenia.media.reader.consentmanagement.action

import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import org.koin.core.annotation.Singleton

@Singleton
class DefaultActionHandler : CustomActionHandler {
    override fun handleAction(consentAction: ConsentAction) {}

    override fun setupConfiguration(configBuilder: SpConfigDataBuilder) {
        // Unlike the Oblera handler, no CCPA campaign and no targeting parameters are added.
        configBuilder += CampaignType.GDPR
    }
}
