package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;

/**
 * The index picks the factory: 0 gives the CIS service wrapper, any other value gives the CIS URL.
 */
public final class IdentityProviderSwitch implements Provider {

    public final int index;
    public final SingletonProvider module;

    public IdentityProviderSwitch(SingletonProvider module, int index) {
        this.index = index;
        this.module = module;
    }

    @Override
    public final Object get() {
        // The module must be of the type the index expects, or the cast throws ClassCastException.
        int currentIndex = index;
        SingletonProvider provider = module;
        return switch (currentIndex) {
            case 0 -> IdentificationDiModule$4.createCisServiceWrapper(
                    (IdentificationDiModule$4) provider);
            default -> IdentificationDiModule$7.getCisUrl((IdentificationDiModule$7) provider);
        };
    }
}
