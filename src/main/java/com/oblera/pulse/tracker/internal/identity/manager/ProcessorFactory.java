/*
 * Makes one Processor per listener. All processors share the same identity DAO, merge helper and
 * CIS task factory, so they write to one store and one queue.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.repository.IdentityDao;

class ProcessorFactory {
    private final IdentityDao identityDao;
    private final MergeHelper mergeHelper;
    private final CisSyncTaskFactory cisSyncTaskFactory;

    ProcessorFactory(IdentityDao identityDao, MergeHelper mergeHelper, CisSyncTaskFactory cisSyncTaskFactory) {
        this.identityDao = identityDao;
        this.mergeHelper = mergeHelper;
        this.cisSyncTaskFactory = cisSyncTaskFactory;
    }

    public Processor create(IdentificationManager.Listener callback) {
        return new Processor(identityDao, mergeHelper, cisSyncTaskFactory, callback);
    }
}
