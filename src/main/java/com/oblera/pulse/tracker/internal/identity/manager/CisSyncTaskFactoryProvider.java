/*
 * Builds the CisSyncTaskFactory when asked, from the identification module's merge helper and
 * network task manager. An IdentityProviderSwitch over this provider becomes the factory's wrapper
 * provider. From outside, the private builder is reached only through createCisServiceWrapper.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.di.SingletonProvider;

/**
 * Builds the CisSyncTaskFactory; its CisServiceWrapper is reached through IdentityProviderSwitch
 * with index 0.
 */
class CisSyncTaskFactoryProvider extends SingletonProvider<CisSyncTaskFactory> {
    final IdentificationDiModule identificationDiModule;

    /**
     * Static entry to the private builder, taking the provider explicitly. Each call yields a new
     * CisServiceWrapper, because provideCisServiceWrapper builds one each time.
     */
    public static CisServiceWrapper createCisServiceWrapper(CisSyncTaskFactoryProvider provider) {
        return provider.buildCisServiceWrapper();
    }

    @Override // com.oblera.pulse.tracker.internal.di.SingletonProvider
    public CisSyncTaskFactory create() {
        return new CisSyncTaskFactory(identificationDiModule.provideMergeHelper(),
                identificationDiModule.provideNetworkTaskManager(),
                new IdentityProviderSwitch(this, 0));
    }

    public CisSyncTaskFactoryProvider(IdentificationDiModule module) {
        super();
        this.identificationDiModule = module;
    }

    /**
     * Delegates to the module on every call and does not keep the result.
     */
    private CisServiceWrapper buildCisServiceWrapper() {
        return identificationDiModule.provideCisServiceWrapper();
    }
}
