/*
 * Signals a connection to the base manager from a broadcast receiver that listens for
 * CONNECTIVITY_ACTION.
 */
package com.oblera.pulse.tracker.internal.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;

/**
 * Restarts the backoff whenever the connectivity broadcast reports a connection (before API 26).
 */
@SuppressWarnings("deprecation")
class NetworkTaskManagerWithReceiver extends NetworkTaskManager {

    NetworkTaskManagerWithReceiver(Context appContext, HandlerWrapper businessThreadHandler, BackoffStrategy backoffStrategy) {
        super(appContext, businessThreadHandler, backoffStrategy);
    }

    @Override
    public void observeNetwork(Context appContext) {
        // The connectivity service is fetched once and reused for every broadcast.
        final ConnectivityManager connectivityManager = appContext.getSystemService(ConnectivityManager.class);
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast's extras are not read. The active network is queried fresh each
                // time, so a broadcast with no connected active network signals nothing.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    postConnectionAvailable();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
