/*
 * Builds the EventClient lazily from the environment, thread, repository and consents modules. The
 * client gets both thread handlers and the event DAO. It also gets an EventUpdater that chains a
 * session updater with a consent updater. The session updater holds a session holder made from the
 * organization. The consent updater works over the consents manager with its own Gson instance.
 */
package com.oblera.pulse.tracker.internal.event.client;

import com.google.gson.Gson;
import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.consents.manager.ConsentsManagerDiModule;
import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;
import com.oblera.pulse.tracker.internal.repository.RepositoryDiModule;
import com.oblera.pulse.tracker.internal.threads.ThreadsDiModule;

public class EventClientDiModule {

    final PulseEnvironmentDiModule pulseEnvironmentDiModule;
    final ThreadsDiModule threadsDiModule;
    final RepositoryDiModule repositoryDiModule;
    final ConsentsManagerDiModule consentsManagerDiModule;

    /**
     * A field initializer builds this anonymous provider before the constructor assigns the module
     * fields. So create() must run only after construction, through provideEventClient(). It reads
     * the modules at that point, not when the provider is made.
     */
    final Provider<EventClient> eventClientProvider = new SingletonProvider<EventClient>() {
        @Override
        public EventClient create() {
            Session.SessionHolder sessionHolder = new Session.SessionHolder(pulseEnvironmentDiModule.providePulseEnvironment().getOrganization());
            ConsentUpdater consentUpdater = new ConsentUpdater(consentsManagerDiModule.provideConsentsManager(), new Gson());
            return new EventClient(threadsDiModule.provideBusinessThreadHandler(), threadsDiModule.provideClientThreadHandler(),
                    repositoryDiModule.provideEventDao(), new EventUpdater(new SessionUpdater(sessionHolder), consentUpdater));
        }
    };

    public EventClientDiModule(PulseEnvironmentDiModule pulseEnvironmentDiModule, ThreadsDiModule threadsDiModule,
                               RepositoryDiModule repositoryDiModule, ConsentsManagerDiModule consentsManagerDiModule) {
        this.pulseEnvironmentDiModule = pulseEnvironmentDiModule;
        this.threadsDiModule = threadsDiModule;
        this.repositoryDiModule = repositoryDiModule;
        this.consentsManagerDiModule = consentsManagerDiModule;
    }

    public EventClient provideEventClient() {
        return eventClientProvider.get();
    }
}
