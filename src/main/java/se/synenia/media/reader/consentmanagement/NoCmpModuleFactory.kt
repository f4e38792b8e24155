package se.synenia.media.reader.consentmanagement

import org.koin.core.annotation.Single
import se.synenia.prenly.domain.consentmanagement.Cmp

@Single
class NoCmpModuleFactory : CmpModuleFactory<Cmp?> {
    override fun createModule(configuration: Cmp?): ConsentManagementModule = NoCmpModule
}
