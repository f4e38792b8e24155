/*
 * Supplies the Pulse database and its DAOs for dependency injection, choosing an in-memory or
 * on-disk database from the environment's enable_advanced_testing option. Each DAO getter goes
 * through providePulseDatabase, which reads pulseDatabaseProvider, a SingletonProvider that picks
 * between the two database providers.
 */
package com.oblera.pulse.tracker.internal.repository;

import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;

public class RepositoryDiModule {
    final Provider<PulseDatabase> inMemoryPulseDatabaseProvider;
    final Provider<PulseDatabase> onDiskPulseDatabaseProvider;
    final PulseEnvironmentDiModule pulseEnvironmentDiModule;
    /**
     * The backend is chosen inside create(), so the option is read when the database is first
     * requested through this provider, not when the module is constructed.
     */
    final Provider<PulseDatabase> pulseDatabaseProvider = new SingletonProvider<PulseDatabase>() {
        @Override
        public PulseDatabase create() {
            return RepositoryDiModule.this.shouldUseInMemoryDatabase() ? RepositoryDiModule.this.inMemoryPulseDatabaseProvider.get() : RepositoryDiModule.this.onDiskPulseDatabaseProvider.get();
        }
    };

    public RepositoryDiModule(PulseEnvironmentDiModule pulseEnvironmentDiModule) {
        this.pulseEnvironmentDiModule = pulseEnvironmentDiModule;
        this.inMemoryPulseDatabaseProvider = new InMemoryPulseDatabaseProvider(pulseEnvironmentDiModule);
        this.onDiskPulseDatabaseProvider = new OnDiskPulseDatabaseProvider(pulseEnvironmentDiModule);
    }

    public CleanerDao provideCleanerDao() {
        return providePulseDatabase().cleanerDao();
    }

    public ConfigurationDao provideConfigurationDao() {
        return providePulseDatabase().configurationDao();
    }

    public EventDao provideEventDao() {
        return providePulseDatabase().eventDao();
    }

    public IdentityDao provideIdentityDao() {
        return providePulseDatabase().identityDao();
    }

    public PulseDatabase providePulseDatabase() {
        return this.pulseDatabaseProvider.get();
    }

    public PulseEnvironment providePulseEnvironment() {
        return this.pulseEnvironmentDiModule.providePulseEnvironment();
    }

    /**
     * Only an option value equal to Boolean.TRUE selects the in-memory database; a missing option,
     * null, or the string "true" all lead to the on-disk one.
     */
    public boolean shouldUseInMemoryDatabase() {
        return Boolean.TRUE.equals(providePulseEnvironment().getConfigurationOption("enable_advanced_testing"));
    }
}
