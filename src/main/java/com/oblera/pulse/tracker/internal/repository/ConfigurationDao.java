/*
 * Abstract store for the configuration that NetworkTask reads the data collector URL from.
 */
package com.oblera.pulse.tracker.internal.repository;

public abstract class ConfigurationDao {

    /**
     * Replaces the stored configuration.
     */
    public abstract void insert(Configuration configuration);

    /**
     * Null before a configuration is stored.
     */
    public abstract Configuration get();
}
