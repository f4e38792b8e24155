package se.synenia.media.reader.consentmanagement

import org.koin.core.annotation.Singleton
import se.synenia.prenly.domain.consentmanagement.Cmp
import se.synenia.prenly.domain.consentmanagement.SourcepointCmp

/**
 * Flavor specific CMP module provider that can create [ConsentManagementModule]
 * instances referred to by a [SourcepointCmp] [Cmp] configuration instance
 */
@Singleton(binds = [FlavorCmpModuleProvider::class])
internal class SourcepointCmpModuleProvider(
    private val sourcepointCmpModuleFactory: Lazy<SourcepointCmpModuleFactory>
): FlavorCmpModuleProvider {

    /**
     * Creates a [ConsentManagementModule] instance if the configuration belongs to Sourcepoint,
     * or null otherwise
     */
    override fun tryCreateModule(configuration: Cmp?): ConsentManagementModule? =
        if (configuration is SourcepointCmp) {
            // The factory is resolved only for a Sourcepoint configuration. Any other
            // configuration type returns null without touching it.
            sourcepointCmpModuleFactory.value.createModule(configuration)
        } else null
}
