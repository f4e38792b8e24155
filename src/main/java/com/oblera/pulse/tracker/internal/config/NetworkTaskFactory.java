/*
 * Wraps each configuration fetch as a Task on the NetworkTaskManager queue and reports a
 * successful result through a callback.
 */
package com.oblera.pulse.tracker.internal.config;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.network.Task;
import com.oblera.pulse.tracker.internal.repository.Configuration;

/**
 * Queues configuration fetches; a fetch that gets no configuration is retried.
 */
class NetworkTaskFactory {
    interface Callback {
        void onConfigurationFetched(Configuration configuration);
    }

    private final NetworkTaskManager networkTaskManager;
    private final Provider<ConfigurationServiceWrapper> serviceWrapperProvider;

    NetworkTaskFactory(NetworkTaskManager networkTaskManager, Provider<ConfigurationServiceWrapper> serviceWrapperProvider) {
        this.networkTaskManager = networkTaskManager;
        this.serviceWrapperProvider = serviceWrapperProvider;
    }

    /**
     * Every call enqueues a new task; the caller's callback is invoked only after a configuration
     * has been obtained.
     */
    public void start(final Callback callback) {
        networkTaskManager.enqueue(new Task() {
            @Override
            public int executeWithConnection() {
                // The service wrapper is taken from its provider when the task runs, not when the
                // task is queued.
                Configuration configuration = serviceWrapperProvider.get().fetchConfiguration();
                if (configuration == null) {
                    // A null result returns RETRY and leaves it to the manager to run the task
                    // again; the callback is not called.
                    return RETRY;
                }
                callback.onConfigurationFetched(configuration);
                return DONE;
            }
        });
    }
}
