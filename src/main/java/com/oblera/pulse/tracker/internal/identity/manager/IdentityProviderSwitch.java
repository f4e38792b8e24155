/*
 * Adapts a SingletonProvider module to Provider by dispatching on a fixed index: 0 calls
 * CisSyncTaskFactoryProvider.createCisServiceWrapper, and any other value calls
 * IdentificationManagerProvider.getCisUrl.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;

public final class IdentityProviderSwitch implements Provider {

    public final int index;
    public final SingletonProvider module;

    public IdentityProviderSwitch(SingletonProvider module, int index) {
        this.index = index;
        this.module = module;
    }

    @Override
    public final Object get() {
        // Each get() casts module to the type its index expects, so a mismatched pair throws
        // ClassCastException on every call.
        return switch (index) {
            case 0 -> CisSyncTaskFactoryProvider.createCisServiceWrapper(
                    (CisSyncTaskFactoryProvider) module);
            default -> IdentificationManagerProvider.getCisUrl((IdentificationManagerProvider) module);
        };
    }
}
