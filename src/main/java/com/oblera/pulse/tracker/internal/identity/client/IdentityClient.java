/*
 * Records identity changes requested by the app and stores them in order: user id, tracking state,
 * consent, refresh and environment id reset. Each request builds an identity, queues it in a
 * synchronized in-memory list and posts a save to the client thread. Each save takes the oldest
 * queued identity, adds it to the DAO, then posts a notification to the business thread, where
 * every listener hears onNewIdentity. One save is posted per request, so identities reach the DAO
 * in the order they were queued.
 */
package com.oblera.pulse.tracker.internal.identity.client;

import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;
import com.oblera.pulse.tracker.internal.utils.SafeList;

import java.util.LinkedList;
import java.util.List;

public class IdentityClient {
    public interface Listener {
        void onNewIdentity();
    }

    private final HandlerWrapper businessThreadHandler;
    private final HandlerWrapper clientThreadHandler;
    private final IdentityFactory identityFactory;
    private final IdentityDao identityDao;
    /**
     * Identities created but not yet saved, oldest first, guarded by this object's lock.
     */
    private final List<Identity> identities;
    private final SafeList<Listener> listeners;
    private final Runnable saveIdentityRunnable;
    private final Runnable notifyListenersRunnable;

    public IdentityClient(HandlerWrapper businessThreadHandler, HandlerWrapper clientThreadHandler, IdentityFactory identityFactory, IdentityDao identityDao) {
        this.businessThreadHandler = businessThreadHandler;
        this.clientThreadHandler = clientThreadHandler;
        this.identityFactory = identityFactory;
        this.identityDao = identityDao;
        this.identities = new LinkedList<>();
        this.listeners = new SafeList<>();

        // One Runnable is reused for every post. Since each run saves exactly one identity, three
        // quick requests post it three times and drain three entries.
        saveIdentityRunnable = new Runnable() {
            @Override
            public void run() { saveIdentity(); }
        };
        notifyListenersRunnable = new Runnable() {
            @Override
            public void run() { notifyListeners(); }
        };
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public Identity getLastIdentity() {
        // Reads the DAO, so identities still waiting in the in-memory queue are not visible here.
        return identityDao.getLastReady();
    }

    public void requestCISIdentityRefresh() {
        addToDbAndNotify(identityFactory.createForIdentityRefresh());
    }

    @Deprecated
    public void advertisementConsentChanged() {
        // Records a consent change with neither an advertising id nor a consent string.
        advertisementConsentChanged(null, null);
    }

    public void advertisementConsentChanged(String advertisingId, String iabPurposeConsents) {
        addToDbAndNotify(identityFactory.createForAdvertisementConsent(advertisingId, iabPurposeConsents));
    }

    public void setTracking(int state) {
        addToDbAndNotify(identityFactory.createForTracking(state));
    }

    public void setUserId(String userId) {
        addToDbAndNotify(identityFactory.createForUserId(userId));
    }

    public void resetEnvironmentId() {
        addToDbAndNotify(identityFactory.createForEnvironmentId());
    }

    private void addToDbAndNotify(Identity identity) {
        // Save this in a temp list until we store it in the DB database. Since this
        // will be accessed from different threads we need to keep the access synchronized.
        synchronized (this) {
            identities.add(identity);
        }

        // Start saving this on the client thread, and then notifying the listeners
        clientThreadHandler.post(saveIdentityRunnable);
    }

    public void saveIdentity() {
        // Retrieve the oldest of the recently created identities and store them in the database
        Identity newIdentity;
        synchronized (this) {
            // Takes the head, which is present because every post of this runnable follows an add.
            newIdentity = identities.remove(0);
        }
        // The DAO write happens outside the lock, so new requests are not held up by storage.
        identityDao.add(newIdentity);

        // Notify listeners
        businessThreadHandler.post(notifyListenersRunnable);
    }

    public void notifyListeners() {
        // Each stored identity produces its own notification round, so listeners may hear several
        // in a row.
        for (Listener listener : listeners) {
            listener.onNewIdentity();
        }
    }
}
