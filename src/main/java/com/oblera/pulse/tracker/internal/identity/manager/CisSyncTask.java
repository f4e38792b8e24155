/*
 * One task per identity change. start() stores the identity and enqueues the task. Each run asks
 * CIS for the identity, merges the answer into the request identity and hands the result to the
 * callback.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.network.Task;
import com.oblera.pulse.tracker.internal.repository.Identity;

/**
 * Completes an identity through CIS; no answer leaves it queued for a retry.
 */
class CisSyncTask implements Task {
    interface Callback {
        void onIdentityObtainedFromCis(Identity identity);
    }

    private final MergeHelper mergeHelper;
    private final NetworkTaskManager networkTaskManager;
    private final Provider<CisServiceWrapper> cisServiceWrapperProvider;
    private final Callback callback;
    private Identity identity;

    CisSyncTask(MergeHelper mergeHelper, NetworkTaskManager networkTaskManager, Provider<CisServiceWrapper> cisServiceWrapperProvider, Callback callback) {
        this.mergeHelper = mergeHelper;
        this.networkTaskManager = networkTaskManager;
        this.cisServiceWrapperProvider = cisServiceWrapperProvider;
        this.callback = callback;
    }

    public void start(Identity identity) {
        this.identity = identity;
        networkTaskManager.enqueue(this);
    }

    @Override
    public int executeWithConnection() {
        // The provider is asked again on every run, not once at construction.
        Identity cisIdentity = cisServiceWrapperProvider.get().fetchIdentity(identity);
        if (cisIdentity == null) {
            return RETRY;
        }
        // mergeWithCisIdentity marks the result ready. The callback is called only after CIS has
        // answered.
        callback.onIdentityObtainedFromCis(mergeHelper.mergeWithCisIdentity(identity, cisIdentity));
        return DONE;
    }
}
