/*
 * Coordinates configuration fetches. refresh() starts at most one fetch at a time through
 * NetworkTaskFactory. The fetch callback stores the result in the DAO and then tells every
 * registered listener. A listener also gets one immediate call when it is added, so it can read
 * whatever is already stored.
 */
package com.oblera.pulse.tracker.internal.config;

import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;
import com.oblera.pulse.tracker.internal.utils.SafeList;
import com.oblera.pulse.tracker.internal.utils.TextUtils;

/**
 * Fetches the configuration, stores it and tells the listeners. Runs on the business thread.
 */
public class ConfigurationManager {
    public interface Listener {
        void onConfigurationChanged();
    }

    private final Provider<String> configurationUrlProvider;
    private final NetworkTaskFactory networkTaskFactory;
    private final ConfigurationDao configurationDao;
    private final SafeList<Listener> listeners = new SafeList<>();
    /**
     * True from the start of a fetch until its callback runs; while it is set, further refresh()
     * calls do nothing.
     */
    private boolean fetching;

    public ConfigurationManager(Provider<String> configurationUrlProvider, NetworkTaskFactory networkTaskFactory, ConfigurationDao configurationDao) {
        this.configurationUrlProvider = configurationUrlProvider;
        this.networkTaskFactory = networkTaskFactory;
        this.configurationDao = configurationDao;
    }

    /**
     * The listener is called at once, for the stored configuration, and after each fetch.
     */
    public void addAndInvokeListener(Listener listener) {
        listeners.add(listener);
        listener.onConfigurationChanged();
    }

    /**
     * Starts a fetch unless one is under way or no configuration URL is known.
     */
    public void refresh() {
        // The URL is read again through the provider on every call, so a later change is picked
        // up; an empty URL skips the fetch.
        if (fetching || TextUtils.isEmpty(configurationUrlProvider.get())) {
            return;
        }
        fetching = true;
        // NetworkTaskFactory retries failed fetches, so this callback runs only once a
        // configuration arrives, and that is where the flag is cleared.
        networkTaskFactory.start(configuration -> {
            fetching = false;
            // The configuration is stored before the listeners run, so any listener that reads the
            // DAO sees the new one.
            configurationDao.insert(configuration);
            for (Listener listener : listeners) {
                listener.onConfigurationChanged();
            }
        });
    }
}
