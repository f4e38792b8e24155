/*
 * Stores new consents and, when the advertising consent differs from the stored one, posts an
 * identity reset to the client thread. A withdrawn advertising consent also clears the database
 * before the identity client is told; an accepted one keeps the database. The two Runnable fields
 * route through the static run methods into resetIdentity.
 */
package com.oblera.pulse.tracker.internal.consents.client;

import android.util.Log;

import com.oblera.pulse.tracker.consents.Consents;
import com.oblera.pulse.tracker.internal.consents.manager.ConsentsManager;
import com.oblera.pulse.tracker.internal.identity.client.IdentityClient;
import com.oblera.pulse.tracker.internal.repository.CleanerDao;
import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;
import com.oblera.pulse.tracker.internal.utils.ObjectUtils;

public class ConsentsClient {

    private final HandlerWrapper clientThreadWrapper;
    private final ConsentsManager consentsManager;
    private final CleanerDao cleanerDao;
    private final IdentityClient identityClient;

    /**
     * Reused runnables, so every post sends the same instance.
     */
    private final Runnable resetIdentityAndClearDatabaseRunnable = new Runnable() {
        @Override
        public void run() {
            runResetIdentityAndClearDatabase(ConsentsClient.this);
        }
    };

    private final Runnable resetIdentityRunnable = new Runnable() {
        @Override
        public void run() {
            runResetIdentityAndKeepDatabase(ConsentsClient.this);
        }
    };

    public ConsentsClient(HandlerWrapper handlerWrapper, ConsentsManager consentsManager, CleanerDao cleanerDao, IdentityClient identityClient) {
        this.clientThreadWrapper = handlerWrapper;
        this.consentsManager = consentsManager;
        this.cleanerDao = cleanerDao;
        this.identityClient = identityClient;
    }

    /**
     * The last identity is read before any clean and then passed to advertisementConsentChanged.
     * When there is no last identity, null is passed for both user id and token.
     */
    private void resetIdentity(Boolean shouldClearDatabase) {
        Identity lastIdentity = identityClient.getLastIdentity();

        if (shouldClearDatabase) {
            CleanerDao cleanerDao = ObjectUtils.requireNonNull(this.cleanerDao);
            cleanerDao.clean(0, 0);
        }

        IdentityClient identityClient = ObjectUtils.requireNonNull(this.identityClient);
        if (lastIdentity != null) {
            identityClient.advertisementConsentChanged(lastIdentity.userId, lastIdentity.jweToken);
        } else {
            identityClient.advertisementConsentChanged(null, null);
        }

    }

    private void resetIdentityAndClearDatabase() {
        resetIdentity(Boolean.TRUE);
    }

    private void resetIdentityAndKeepDatabase() {
        resetIdentity(Boolean.FALSE);
    }

    public static void runResetIdentityAndClearDatabase(ConsentsClient client) {
        client.resetIdentityAndClearDatabase();
    }

    public static void runResetIdentityAndKeepDatabase(ConsentsClient client) {
        client.resetIdentityAndKeepDatabase();
    }

    /**
     * A null argument only logs a warning; the stored consents and the identity stay as they were.
     */
    public void setConsents(Consents consents) {
        if (consents == null) {
            Log.w("PULSE", "Consents object is null. You should never pass null consents object to setConsents() method.");
            return;
        }

        // The change check must use the previous consents before they are overwritten; checking
        // after setConsents would compare against the new consents.
        Consents previousConsents = consentsManager.getConsents();
        boolean changed = consents.isAdvertisingConsentChanged(previousConsents);

        consentsManager.setConsents(consents);

        // Nothing is posted when the advertising consent is unchanged, and the reset runs later on
        // the handler thread, not inside this call.
        if (changed) {
            if (!consents.isAdvertisingConsentAccepted()) {
                clientThreadWrapper.post(resetIdentityAndClearDatabaseRunnable);
            } else {
                clientThreadWrapper.post(resetIdentityRunnable);
            }
        }
    }

}
