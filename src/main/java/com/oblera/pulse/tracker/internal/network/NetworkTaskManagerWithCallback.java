/*
 * Signals a connection to the base manager through a default-network callback registered with the
 * system connectivity service.
 */
package com.oblera.pulse.tracker.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;

/**
 * Restarts the backoff whenever a default network becomes available (API 24 and later).
 */
class NetworkTaskManagerWithCallback extends NetworkTaskManager {

    NetworkTaskManagerWithCallback(Context appContext, HandlerWrapper businessThreadHandler, BackoffStrategy backoffStrategy) {
        super(appContext, businessThreadHandler, backoffStrategy);
    }

    @Override
    public void observeNetwork(Context appContext) {
        // getSystemService with a class argument needs API 23 and registerDefaultNetworkCallback
        // needs API 24, so this variant fits only those versions.
        ConnectivityManager connectivityManager = appContext.getSystemService(ConnectivityManager.class);
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Runs each time a default network becomes available, so a signal follows every
                // reconnect.
                postConnectionAvailable();
            }
        });
    }
}
