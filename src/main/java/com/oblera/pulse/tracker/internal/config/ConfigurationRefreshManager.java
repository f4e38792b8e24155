/*
 * Decides when a configuration fetch is due and asks ConfigurationManager to do it. The stored
 * configuration is read from the DAO on every check, so each decision follows the last stored
 * fetch. The constructor registers the check as an EventClient listener.
 */
package com.oblera.pulse.tracker.internal.config;

import com.oblera.pulse.tracker.internal.event.client.EventClient;
import com.oblera.pulse.tracker.internal.repository.Configuration;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;

import java.util.concurrent.TimeUnit;

/**
 * Fetches the configuration when none is stored or its refresh interval (seconds) has passed,
 * checked at start and with every new event.
 */
public class ConfigurationRefreshManager {
    private final ConfigurationManager configurationManager;
    private final ConfigurationDao configurationDao;

    public ConfigurationRefreshManager(ConfigurationManager configurationManager, ConfigurationDao configurationDao, EventClient eventClient) {
        this.configurationManager = configurationManager;
        this.configurationDao = configurationDao;
        eventClient.addListener(this::refreshIfNeeded);
    }

    /**
     * This is cheap to call often, because ConfigurationManager ignores the request while a fetch
     * is under way.
     */
    public void refreshIfNeeded() {
        Configuration configuration = configurationDao.get();
        if (configuration == null || isExpired(configuration)) {
            configurationManager.refresh();
        }
    }

    private static boolean isExpired(Configuration configuration) {
        // A configuration missing either value counts as expired, so it is fetched again at the
        // next check.
        if (configuration.configurationRefreshInterval == null || configuration.configurationRefreshTimestamp == null) {
            return true;
        }
        // For example, a configuration refreshed 3,600,000 ms ago with an interval of 3600 s has
        // an age of 3,600,000, which is at least 3,600,000, so it is expired. One millisecond
        // earlier it would not be.
        long age = System.currentTimeMillis() - configuration.configurationRefreshTimestamp;
        return age >= TimeUnit.SECONDS.toMillis(configuration.configurationRefreshInterval);
    }
}
