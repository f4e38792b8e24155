/*
 * Wires the tracker's internal modules by hand for one environment, keeps the clients that the
 * public methods call into, and starts the background work. The constructor builds each module
 * after the modules it depends on. It then posts the database clean and asks for an identity
 * refresh. Finally it queues the setup of identification, live data, configuration refresh and
 * dispatch on the business thread. The public methods are thin forwards: events go to EventClient,
 * identity and tracking to IdentityClient, consents to ConsentsClient, and network retries to the
 * network task manager.
 */
package com.oblera.pulse.tracker.internal;

import com.oblera.pulse.tracker.consents.Consents;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.config.ConfigurationDiModule;
import com.oblera.pulse.tracker.internal.config.ConfigurationRefreshManager;
import com.oblera.pulse.tracker.internal.consents.client.ConsentsClient;
import com.oblera.pulse.tracker.internal.consents.manager.ConsentsManagerDiModule;
import com.oblera.pulse.tracker.internal.event.client.EventClient;
import com.oblera.pulse.tracker.internal.event.client.EventClientDiModule;
import com.oblera.pulse.tracker.internal.event.dispatcher.DispatchManager;
import com.oblera.pulse.tracker.internal.identity.client.IdentityClient;
import com.oblera.pulse.tracker.internal.identity.client.IdentityClientDiModule;
import com.oblera.pulse.tracker.internal.identity.livedata.LiveDataManager;
import com.oblera.pulse.tracker.internal.identity.manager.AdvertisingIdentifiersManager;
import com.oblera.pulse.tracker.internal.identity.manager.IdentificationDiModule;
import com.oblera.pulse.tracker.internal.identity.manager.IdentificationManager;
import com.oblera.pulse.tracker.internal.network.NetworkDiModule;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.repository.RepositoryDiModule;
import com.oblera.pulse.tracker.internal.startup.DatabaseCleaner;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;
import com.oblera.pulse.tracker.internal.threads.ThreadsDiModule;

import java.util.concurrent.TimeUnit;

/**
 * The tracker's machinery for one environment. It trims the database and refreshes the identity
 * at start; on the business thread it starts identification, the live data, the configuration
 * refresh and the dispatch.
 */
public class Engine {
    /**
     * This is the single business thread; the deferred setup and network retries run on it.
     */
    private final HandlerWrapper businessThreadHandler;
    private final EventClient eventClient;
    private final IdentityClient identityClient;
    private final ConsentsClient consentsClient;
    private final NetworkTaskManager networkTaskManager;

    /**
     * Every module receives the modules it depends on as constructor arguments. So environment,
     * threads, repository and network must exist before the client and manager modules that use
     * them.
     */
    public Engine(final PulseEnvironment pulseEnvironment) {
        PulseEnvironmentDiModule environmentModule = new PulseEnvironmentDiModule(pulseEnvironment);
        final ThreadsDiModule threadsModule = new ThreadsDiModule();
        final RepositoryDiModule repositoryModule = new RepositoryDiModule(environmentModule);
        final NetworkDiModule networkModule = new NetworkDiModule(environmentModule, threadsModule);
        ConsentsManagerDiModule consentsModule = new ConsentsManagerDiModule();
        // The consents module is passed in here and also used for ConsentsClient below.
        // EventClient therefore fills in events from the same ConsentsManager singleton that
        // setConsents() writes to.
        EventClientDiModule eventClientModule = new EventClientDiModule(environmentModule, threadsModule, repositoryModule, consentsModule);
        IdentityClientDiModule identityClientModule = new IdentityClientDiModule(threadsModule, repositoryModule);
        // ConfigurationDiModule receives the event client module so that its refresh manager can
        // register for new-event notifications.
        final ConfigurationDiModule configurationModule = new ConfigurationDiModule(environmentModule, repositoryModule, networkModule, eventClientModule);
        final IdentificationDiModule identificationModule = new IdentificationDiModule(environmentModule, threadsModule,
                repositoryModule, configurationModule, identityClientModule, networkModule, consentsModule);

        businessThreadHandler = threadsModule.provideBusinessThreadHandler();
        eventClient = eventClientModule.provideEventClient();
        identityClient = identityClientModule.provideIdentityClient();
        // ConsentsClient has no module of its own; it is built here from the client thread, the
        // shared ConsentsManager, the cleaner DAO and the identity client.
        consentsClient = new ConsentsClient(threadsModule.provideClientThreadHandler(), consentsModule.provideConsentsManager(),
                repositoryModule.provideCleanerDao(), identityClient);
        networkTaskManager = networkModule.provideNetworkTaskManager();
        final IdentityDao identityDao = repositoryModule.provideIdentityDao();
        // One cleaner serves both the start-up clean below and the callback handed to the
        // dispatcher.
        final DatabaseCleaner databaseCleaner = new DatabaseCleaner(repositoryModule.provideCleanerDao());

        // The clean is posted to the client thread rather than run inline, so the constructor does
        // not wait on the database.
        threadsModule.provideClientThreadHandler().post(databaseCleaner::clean);
        // Queued before any event, so that events always find an identity to belong to.
        identityClient.requestCISIdentityRefresh();
        // The identification manager, live data manager and dispatcher are created on the business
        // thread, not on the caller's thread. The dispatcher is started last, after the
        // configuration check has run.
        businessThreadHandler.post(() -> {
            IdentificationManager identificationManager = identificationModule.provideIdentificationManager();
            new LiveDataManager(pulseEnvironment, identityDao, identificationManager, new AdvertisingIdentifiersManager(pulseEnvironment));
            ConfigurationRefreshManager refreshManager = configurationModule.provideConfigurationRefreshManager();
            // Fetches a configuration at once if none is stored or the stored one has expired.
            // Later checks happen as events arrive, through the listener that
            // ConfigurationRefreshManager registers with EventClient.
            refreshManager.refreshIfNeeded();
            // Passing databaseCleaner::clean lets the dispatcher run the same clean that was used
            // at start-up.
            new DispatchManager(pulseEnvironment, businessThreadHandler, repositoryModule.provideEventDao(), identityDao,
                    repositoryModule.provideConfigurationDao(), eventClient, identificationManager, networkTaskManager,
                    networkModule.provideOkHttpClient(), databaseCleaner::clean).start();
        });
    }

    /**
     * The event is queued on the client thread and this method returns at once.
     */
    public void postEvent(String event) {
        eventClient.postEvent(event);
    }

    /**
     * The calling thread blocks inside EventClient until the write finishes or the timeout passes.
     */
    public void postEventBlocking(String event, Long timeout, TimeUnit timeUnit) {
        eventClient.postEventBlocking(event, timeout, timeUnit);
    }

    public void setTracking(boolean enabled) {
        // The boolean is mapped onto the stored Identity.ALLOW and Identity.DENY values.
        identityClient.setTracking(enabled ? Identity.ALLOW : Identity.DENY);
    }

    public void resetEnvironmentId() {
        identityClient.resetEnvironmentId();
    }

    public void retryNetworkOperations() {
        // Posted to the business thread, where the dispatcher and the configuration fetches also
        // run.
        businessThreadHandler.post(networkTaskManager::retryNetworkOperations);
    }

    public void setConsents(Consents consents) {
        consentsClient.setConsents(consents);
    }

    public void setUserIdentified(String userId) {
        identityClient.setUserId(userId);
    }

    public void setUserAnonymous() {
        // Anonymous is expressed as a null user id, so setUserIdentified needs a non-null id to
        // differ from it.
        identityClient.setUserId(null);
    }
}
