/*
 * Holds the queue, HTTP client, configuration DAO and event DAO that all dispatch tasks share. It
 * makes a new NetworkTask around each callback it is given. The task stays idle until start() is
 * called with a batch.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;
import com.oblera.pulse.tracker.internal.repository.EventDao;

import okhttp3.OkHttpClient;

class NetworkTaskFactory {
    private final NetworkTaskManager networkTaskManager;
    private final OkHttpClient client;
    private final ConfigurationDao configurationDao;
    private final EventDao eventDao;

    NetworkTaskFactory(NetworkTaskManager networkTaskManager, OkHttpClient client, ConfigurationDao configurationDao, EventDao eventDao) {
        this.networkTaskManager = networkTaskManager;
        this.client = client;
        this.configurationDao = configurationDao;
        this.eventDao = eventDao;
    }

    public NetworkTask create(NetworkTask.Callback callback) {
        return new NetworkTask(networkTaskManager, client, configurationDao, eventDao, callback);
    }
}
