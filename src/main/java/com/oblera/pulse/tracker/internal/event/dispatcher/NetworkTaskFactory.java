package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;

import okhttp3.OkHttpClient;

class NetworkTaskFactory {
    private final NetworkTaskManager networkTaskManager;
    private final OkHttpClient client;
    private final ConfigurationDao configurationDao;

    NetworkTaskFactory(NetworkTaskManager networkTaskManager, OkHttpClient client, ConfigurationDao configurationDao) {
        this.networkTaskManager = networkTaskManager;
        this.client = client;
        this.configurationDao = configurationDao;
    }

    public NetworkTask create(NetworkTask.Callback callback) {
        return new NetworkTask(networkTaskManager, client, configurationDao, callback);
    }
}
