/*
 * Decides which identity's events are dispatched next, and when. New events and finished
 * identifications both call throttle, which posts at most one delayed offer on the business
 * thread. When that offer runs, retrieveData picks the identity of the oldest stored event, and
 * the DataSource base passes it to the processor. Any triggers arriving within the delay window
 * collapse into that single offer.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.oblera.pulse.tracker.internal.components.DataProcessor;
import com.oblera.pulse.tracker.internal.components.DataSource;
import com.oblera.pulse.tracker.internal.event.client.EventClient;
import com.oblera.pulse.tracker.internal.identity.manager.IdentificationManager;
import com.oblera.pulse.tracker.internal.repository.Event;
import com.oblera.pulse.tracker.internal.repository.EventDao;
import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;

class Source extends DataSource<Identity> {
    private final HandlerWrapper businessThreadHandler;
    private final EventDao eventDao;
    private final IdentityDao identityDao;
    private final EventClient eventClient;
    private final IdentificationManager identificationManager;
    private final Runnable offerNextDataRunnable;
    /**
     * Milliseconds to wait after the first trigger before offering data.
     */
    private final long delay;

    /**
     * True while an offer is posted but has not yet run.
     */
    private boolean isScheduled;

    /**
     * Returns null both when no events are stored and when the oldest event's identity is missing
     * or not ready. While that holds, retrieveData keeps returning null, even if newer events
     * belong to ready identities.
     */
    @Override
    public Identity retrieveData() {
        Event event = eventDao.getOldest();
        if (event == null)
            return null;

        // We use the identity for the oldest event unless it is not ready, in which case we'll
        // just wait a bit until we can use it.
        Identity identity = identityDao.get(event.identity);
        if (identity != null && identity.isReady())
            return identity;
        else
            return null;
    }

    public Source(HandlerWrapper businessThreadHandler, DataProcessor<Identity> processor, EventDao eventDao, IdentityDao identityDao, EventClient eventClient, IdentificationManager identificationManager, long delay) {
        super(businessThreadHandler, processor);
        this.businessThreadHandler = businessThreadHandler;
        this.eventDao = eventDao;
        this.identityDao = identityDao;
        this.eventClient = eventClient;
        this.identificationManager = identificationManager;
        this.delay = delay;
        // A single Runnable instance is reused for every delayed post.
        offerNextDataRunnable = new Runnable() {
            @Override
            public void run() { offerNextData(); }
        };

        eventClient.addListener(new EventClient.Listener() {
            @Override
            public void onNewEvent() {
                throttle();
            }
        });

        identificationManager.addListener(new IdentificationManager.Listener() {
            @Override
            public void onIdentificationDone() {
                throttle();
            }
        });
    }

    public void offerNextData() {
        // Cleared before offering, so a trigger raised during offerNext schedules a fresh offer.
        isScheduled = false;
        offerNext();
    }

    public void throttle() {
        // If the system is already working towards throttling then we don't need to do anything
        if (isScheduled)
            return;
        // With a delay of 500 ms, ten new events arriving within that time cause one offer, 500 ms
        // after the first event.
        isScheduled = true;

        // Throttle the system by waiting "delay" milliseconds before offering the next data.
        businessThreadHandler.postDelayed(offerNextDataRunnable, delay);
    }
}
