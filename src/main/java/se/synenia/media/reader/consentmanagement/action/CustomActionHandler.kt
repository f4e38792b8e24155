/*
 * Defines how the app reacts to custom consent actions and which Sourcepoint campaigns it
 * registers on the config builder. The companion resolves the implementation from Koin according
 * to the configured handler type.
 */
package se.synenia.media.reader.consentmanagement.action

import com.sourcepoint.cmplibrary.creation.SpConfigDataBuilder
import com.sourcepoint.cmplibrary.model.ConsentAction
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import unnamed.ActionHandlerType

interface CustomActionHandler {
    fun handleAction(consentAction: ConsentAction)
    fun setupConfiguration(configBuilder: SpConfigDataBuilder)

    companion object: KoinComponent {
        fun getByConfig(configActionHandler: ActionHandlerType): CustomActionHandler {
            // As an expression this when must be exhaustive, so any new ActionHandlerType value
            // has to be mapped here before it compiles.
            return when (configActionHandler) {
                ActionHandlerType.OBLERA -> get<ObleraActionHandler>()
                ActionHandlerType.NONE -> get<DefaultActionHandler>()
            }
        }
    }
}
