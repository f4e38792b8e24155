/*
 * Feeds identities into the pipeline. The listener registered on IdentityClient calls the
 * inherited offerNext for each new identity, and retrieveData answers with the DAO's oldest
 * identity that is not yet ready. The handler and processor are passed on to the DataSource base.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.components.DataProcessor;
import com.oblera.pulse.tracker.internal.components.DataSource;
import com.oblera.pulse.tracker.internal.identity.client.IdentityClient;
import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;

class Source extends DataSource<Identity> {

    private final IdentityDao identityDao;

    private final IdentityClient identityClient;

    public Source(HandlerWrapper businessThreadHandler, DataProcessor<Identity> identityDataProcessor,
                  IdentityDao identityDao, IdentityClient identityClient) {
        super(businessThreadHandler, identityDataProcessor);
        this.identityDao = identityDao;
        this.identityClient = identityClient;
        // Registration happens inside the constructor, so a notification can arrive as soon as the
        // client fires.
        identityClient.addListener(new IdentityClient.Listener() {
            @Override
            public void onNewIdentity() {
                offerNext();
            }
        });
    }

    @Override
    public Identity retrieveData() {
        return identityDao.getOldestNotReady();
    }
}
