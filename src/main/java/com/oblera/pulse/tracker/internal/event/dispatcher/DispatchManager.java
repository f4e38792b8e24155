/*
 * Wires event dispatching together. An EventLoader and a NetworkTaskFactory feed a Processor,
 * which reports to the listener. A Source on the business thread drives the Processor, using the
 * configured delay. Events stored before start() are sent only once start() is called.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.event.client.EventClient;
import com.oblera.pulse.tracker.internal.identity.manager.IdentificationManager;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;
import com.oblera.pulse.tracker.internal.repository.EventDao;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;

import okhttp3.OkHttpClient;

/**
 * Sends stored events to the configured data collector, identity by identity, at most once per
 * interval_between_dispatches after new events or identifications. The listener hears of each sent
 * batch, and of each identity whose events are all sent or dropped.
 */
public class DispatchManager {
    public interface Listener {
        void onDispatchDone();
    }

    private final Source source;

    public DispatchManager(PulseEnvironment pulseEnvironment, HandlerWrapper businessThreadHandler, EventDao eventDao,
                           IdentityDao identityDao, ConfigurationDao configurationDao, EventClient eventClient,
                           IdentificationManager identificationManager, NetworkTaskManager networkTaskManager, OkHttpClient client,
                           Listener listener) {
        // The organization read here is the one EventLoader uses to format the identifiers it
        // fills into events.
        Processor processor = new Processor(identityDao, eventDao, new EventLoader(eventDao, pulseEnvironment.getOrganization()),
                new NetworkTaskFactory(networkTaskManager, client, configurationDao, eventDao), listener);
        // The option must be stored as a Long, because the cast unboxes it. It is read once here,
        // so later changes to the option do not affect this manager's delay.
        long delay = (Long) pulseEnvironment.getConfigurationOption("interval_between_dispatches");
        source = new Source(businessThreadHandler, processor, eventDao, identityDao, eventClient, identificationManager, delay);
    }

    /**
     * Sends what was stored before the start, after the interval.
     */
    public void start() {
        source.throttle();
    }
}
