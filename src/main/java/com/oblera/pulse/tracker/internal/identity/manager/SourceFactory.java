/*
 * Makes the Source that feeds identities to a Processor, using the business thread handler, the
 * identity DAO and the identity client.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.identity.client.IdentityClient;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;

/**
 * Each new source replaces the one made before, which is stopped so that only one feeds
 * identities.
 */
class SourceFactory {
    private final HandlerWrapper businessThreadHandler;
    private final IdentityDao identityDao;
    private final IdentityClient identityClient;
    /**
     * The last source made. It is kept only so that it can be stopped when it is replaced.
     */
    private Source current;

    SourceFactory(HandlerWrapper businessThreadHandler, IdentityDao identityDao, IdentityClient identityClient) {
        this.businessThreadHandler = businessThreadHandler;
        this.identityDao = identityDao;
        this.identityClient = identityClient;
    }

    public Source create(Processor processor) {
        if (current != null) {
            current.stop();
        }
        current = new Source(businessThreadHandler, processor, identityDao, identityClient);
        return current;
    }
}
