/*
 * Takes event bodies from callers, stores them through EventDao on the client thread, and then
 * wakes the listeners on the business thread. postEvent returns at once, while postEventBlocking
 * waits on a latch until the write has run. Each stored event posts one notification, and every
 * listener added with addListener is called for it.
 */
package com.oblera.pulse.tracker.internal.event.client;

import android.database.sqlite.SQLiteConstraintException;

import com.oblera.pulse.tracker.internal.repository.Event;
import com.oblera.pulse.tracker.internal.repository.EventDao;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;
import com.oblera.pulse.tracker.internal.utils.SafeList;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stores tracked events, with session and consents filled in, on the client thread and tells the
 * listeners on the business thread.
 */
public class EventClient {
    public interface Listener {
        void onNewEvent();
    }

    private final HandlerWrapper businessThreadHandler;
    private final HandlerWrapper clientThreadHandler;
    private final EventDao eventDao;
    private final EventUpdater eventUpdater;
    private final SafeList<Listener> listeners = new SafeList<>();
    /**
     * The same Runnable instance is posted for every stored event.
     */
    private final Runnable notifyListenersRunnable = this::notifyListeners;

    public EventClient(HandlerWrapper businessThreadHandler, HandlerWrapper clientThreadHandler, EventDao eventDao, EventUpdater eventUpdater) {
        this.businessThreadHandler = businessThreadHandler;
        this.clientThreadHandler = clientThreadHandler;
        this.eventDao = eventDao;
        this.eventUpdater = eventUpdater;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void postEvent(final String body) {
        clientThreadHandler.post(() -> saveEvent(body));
    }

    /**
     * Waits until the event is stored, at most the timeout when one is given.
     */
    public void postEventBlocking(final String body, Long timeout, TimeUnit timeUnit) {
        // Counted down in a finally block, so the waiting caller is released even when the save
        // throws.
        final CountDownLatch stored = new CountDownLatch(1);
        // The write goes through the client thread's queue. Calling this on that same thread would
        // wait for work that cannot start until the wait ends.
        clientThreadHandler.post(() -> {
            try {
                saveEvent(body);
            } finally {
                stored.countDown();
            }
        });
        try {
            if (timeout == null) {
                stored.await();
            } else {
                // On timeout this returns normally; the write stays queued and may still finish
                // later.
                stored.await(timeout, timeUnit);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can see the interruption; the queued write
            // is not cancelled.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * An event belongs to the newest identity; without one it cannot be stored and is dropped.
     */
    private void saveEvent(String body) {
        try {
            eventDao.insert(eventUpdater.updateEvent(new Event(0, body, 0, true)));
        } catch (SQLiteConstraintException e) {
            // A constraint failure skips the notification, so listeners hear only about events
            // that were actually stored.
            return;
        }
        // Notifying on the business thread runs listeners such as the configuration refresh check
        // away from the client thread.
        businessThreadHandler.post(notifyListenersRunnable);
    }

    private void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onNewEvent();
        }
    }
}
