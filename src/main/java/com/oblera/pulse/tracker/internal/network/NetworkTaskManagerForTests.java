/*
 * Reports a connection once, as soon as network observation starts, and registers no system
 * listener. The context is not used.
 */
package com.oblera.pulse.tracker.internal.network;

import android.content.Context;

import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;

/**
 * Under advanced testing the device counts as connected from the start and the system's network
 * is not watched; retryNetworkOperations() restarts the backoff.
 */
class NetworkTaskManagerForTests extends NetworkTaskManager {

    NetworkTaskManagerForTests(Context appContext, HandlerWrapper businessThreadHandler, BackoffStrategy backoffStrategy) {
        super(appContext, businessThreadHandler, backoffStrategy);
    }

    @Override
    public void observeNetwork(Context appContext) {
        postConnectionAvailable();
    }
}
