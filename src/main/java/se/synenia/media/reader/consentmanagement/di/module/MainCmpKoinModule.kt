/*
 * Koin module that scans the consent management package and builds a new ConsentManagementModule
 * per request from a nullable Cmp passed in as a parameter. A flavor-specific provider gets the
 * first chance. Otherwise a PrenlyCmp goes to its factory, and anything else, including null, goes
 * to the no-CMP factory.
 */
package se.synenia.media.reader.consentmanagement.di.module

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Factory
import org.koin.core.annotation.InjectedParam
import org.koin.core.annotation.Module
import se.synenia.media.reader.consentmanagement.ConsentManagementModule
import se.synenia.media.reader.consentmanagement.FlavorCmpModuleProvider
import se.synenia.media.reader.consentmanagement.NoCmpModuleFactory
import se.synenia.media.reader.consentmanagement.PrenlyCmpModuleFactory
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.PrenlyCmp

@Module
@ComponentScan("se.synenia.media.reader.consentmanagement")
class MainCmpKoinModule {

    @Factory
    fun getCmpModule(
        @InjectedParam configuration: Cmp?,
        prenlyCmpModuleFactory: Lazy<PrenlyCmpModuleFactory>,
        noCmpModuleFactory: Lazy<NoCmpModuleFactory>,
        flavorCmpModuleProvider: FlavorCmpModuleProvider,
    ): ConsentManagementModule = run {
        // The factories are Lazy, so only the chosen one is resolved, and neither is resolved when
        // the flavor provider returns a module.
        flavorCmpModuleProvider.tryCreateModule(configuration)
            ?: when (configuration) {
            is PrenlyCmp -> prenlyCmpModuleFactory.value.createModule(configuration)
            else -> noCmpModuleFactory.value.createModule(configuration)
        }
    }
}
