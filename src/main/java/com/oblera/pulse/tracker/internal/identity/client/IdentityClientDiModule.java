/*
 * Builds the IdentityClient lazily from the thread and repository modules. The client gets the
 * business and client thread handlers, a new IdentityFactory and the identity DAO.
 */
package com.oblera.pulse.tracker.internal.identity.client;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;
import com.oblera.pulse.tracker.internal.repository.RepositoryDiModule;
import com.oblera.pulse.tracker.internal.threads.ThreadsDiModule;

public class IdentityClientDiModule {

    final ThreadsDiModule threadsDiModule;
    final RepositoryDiModule repositoryDiModule;

    /**
     * This field is initialised before the constructor sets the module fields. So create() must
     * run only after construction, through provideIdentityClient().
     */
    final Provider<IdentityClient> identityClientProvider = new SingletonProvider<IdentityClient>() {
        @Override
        public IdentityClient create() {
            return new IdentityClient(threadsDiModule.provideBusinessThreadHandler(), threadsDiModule.provideClientThreadHandler(),
                    new IdentityFactory(), repositoryDiModule.provideIdentityDao());
        }
    };

    public IdentityClientDiModule(ThreadsDiModule threadsDiModule, RepositoryDiModule repositoryDiModule) {
        this.threadsDiModule = threadsDiModule;
        this.repositoryDiModule = repositoryDiModule;
    }

    public IdentityClient provideIdentityClient() {
        return identityClientProvider.get();
    }
}
