/*
 * Holds the merge helper, the network queue and the provider of the CIS service wrapper, and makes
 * one task per callback.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;

class CisSyncTaskFactory {
    private final MergeHelper mergeHelper;
    private final NetworkTaskManager networkTaskManager;
    private final Provider<CisServiceWrapper> cisServiceWrapperProvider;

    /**
     * The provider arrives raw and is assigned unchecked to the typed field, so callers must pass
     * one that yields a CisServiceWrapper.
     */
    @SuppressWarnings("unchecked")
    CisSyncTaskFactory(MergeHelper mergeHelper, NetworkTaskManager networkTaskManager, Provider cisServiceWrapperProvider) {
        this.mergeHelper = mergeHelper;
        this.networkTaskManager = networkTaskManager;
        this.cisServiceWrapperProvider = cisServiceWrapperProvider;
    }

    public CisSyncTask create(CisSyncTask.Callback callback) {
        return new CisSyncTask(mergeHelper, networkTaskManager, cisServiceWrapperProvider, callback);
    }
}
