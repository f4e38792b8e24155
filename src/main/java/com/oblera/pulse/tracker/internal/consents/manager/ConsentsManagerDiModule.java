/*
 * Hands out one ConsentsManager per module instance, created on first request. Every module given
 * this instance therefore shares the same consents.
 */
package com.oblera.pulse.tracker.internal.consents.manager;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;

public class ConsentsManagerDiModule {

    final Provider<ConsentsManager> consentsManagerProvider = new SingletonProvider<ConsentsManager>() {
        @Override
        public ConsentsManager create() {
            return new ConsentsManager();
        }
    };

    public ConsentsManager provideConsentsManager() {
        return consentsManagerProvider.get();
    }
}
