/*
 * Builds the IdentificationManager from the module's configuration manager, processor factory and
 * source factory. An IdentityProviderSwitch over this provider serves as its URL source. getCisUrl
 * is the static way in to the private reader.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.di.SingletonProvider;

/**
 * Builds the IdentificationManager; its URL provider is IdentityProviderSwitch with index 1.
 */
class IdentificationManagerProvider extends SingletonProvider<IdentificationManager> {
    final IdentificationDiModule identificationDiModule;

    /**
     * Takes the provider explicitly and reads the URL through it. Nothing is cached.
     */
    public static String getCisUrl(IdentificationManagerProvider provider) {
        return provider.readCisUrl();
    }

    @Override // com.oblera.pulse.tracker.internal.di.SingletonProvider
    public IdentificationManager create() {
        return new IdentificationManager(identificationDiModule.provideConfigurationManager(),
                new IdentityProviderSwitch(this, 1),
                identificationDiModule.provideProcessorFactory(),
                identificationDiModule.provideSourceFactory());
    }

    public IdentificationManagerProvider(IdentificationDiModule module) {
        super();
        this.identificationDiModule = module;
    }

    /**
     * Reads the URL again on every call, so each setup run sees the current option or stored
     * configuration.
     */
    private String readCisUrl() {
        return identificationDiModule.provideCisUrl();
    }
}
