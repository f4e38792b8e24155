/*
 * Wires the configuration-fetching components from the environment, repository, network and
 * event-client modules passed in. provideConfigurationService builds a Retrofit service on the
 * network module's OkHttp client with the configuration URL as base, and
 * ConfigurationServiceWrapper wraps it for a synchronous fetch. NetworkTaskFactory,
 * ConfigurationManager and ConfigurationRefreshManager are each reached through a provider field
 * whose create() pulls its dependencies from the provide methods. That yields a chain: the refresh
 * manager holds the ConfigurationManager, which holds the NetworkTaskFactory, which reaches the
 * wrapper.
 */
package com.oblera.pulse.tracker.internal.config;

import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;
import com.oblera.pulse.tracker.internal.event.client.EventClient;
import com.oblera.pulse.tracker.internal.event.client.EventClientDiModule;
import com.oblera.pulse.tracker.internal.network.NetworkDiModule;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;
import com.oblera.pulse.tracker.internal.repository.RepositoryDiModule;
import com.oblera.pulse.tracker.internal.utils.ObjectUtils;

import java.util.Objects;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConfigurationDiModule {

    /**
     * Sibling modules this one delegates to. The provider fields below read them only inside
     * create(), which runs on get() after the constructor has set them.
     */
    final PulseEnvironmentDiModule pulseEnvironmentDiModule;
    final RepositoryDiModule repositoryDiModule;
    final NetworkDiModule networkDiModule;
    final EventClientDiModule eventClientDiModule;

    /**
     * Builds a new Retrofit instance and service proxy on every call; nothing here caches the
     * result.
     */
    public ConfigurationService provideConfigurationService() {
        Retrofit.Builder builder = new Retrofit.Builder();
        OkHttpClient client = provideOkHttpClient();
        // Throws a NullPointerException with this message when the network module yields no
        // client.
        Objects.requireNonNull(client, "client == null");
        builder.callFactory(client);
        builder.baseUrl(provideConfigurationUrl());
        // Order matters: Retrofit asks converter factories in the order they were added. The
        // custom factory therefore gets Configuration bodies first, and Gson only handles the
        // types it declines.
        builder.addConverterFactory(provideConverterFactory());
        builder.addConverterFactory(provideGsonConverterFactory());
        return builder
                .build()
                .create(ConfigurationService.class);
    }

    final Provider<ConverterFactory> converterFactoryProvider = new SingletonProvider<ConverterFactory>() {
        @Override
        public ConverterFactory create() {
            return new ConverterFactory(provideConfigurationName(), providePulseEnvironment().getCompanyBelonging());
        }
    };

    final Provider<NetworkTaskFactory> networkTaskFactoryProvider = new SingletonProvider<NetworkTaskFactory>() {
        @Override
        public NetworkTaskFactory create() {
            return new NetworkTaskFactory(
                    provideNetworkTaskManager(),
                    new Provider<ConfigurationServiceWrapper>() {
                        @Override
                        public ConfigurationServiceWrapper get() {
                            return provideConfigurationServiceWrapper();
                        }
                    }
            );
        }
    };

    final Provider<ConfigurationManager> configurationManagerProvider = new SingletonProvider<ConfigurationManager>() {
        @Override
        public ConfigurationManager create() {
            return new ConfigurationManager(
                    new Provider<String>() {
                        @Override
                        public String get() {
                            return provideConfigurationUrl();
                        }
                    },
                    provideNetworkTaskFactory(),
                    provideConfigurationDao());
        }
    };

    final Provider<ConfigurationRefreshManager> configurationRefreshManagerProvider = new SingletonProvider<ConfigurationRefreshManager>() {
        @Override
        public ConfigurationRefreshManager create() {
            return new ConfigurationRefreshManager(
                    provideConfigurationManager(),
                    provideConfigurationDao(),
                    provideEventClient());
        }
    };

    public ConfigurationDiModule(PulseEnvironmentDiModule pulseEnvironmentDiModule, RepositoryDiModule repositoryDiModule, NetworkDiModule networkDiModule, EventClientDiModule eventClientDiModule) {
        this.pulseEnvironmentDiModule = pulseEnvironmentDiModule;
        this.repositoryDiModule = repositoryDiModule;
        this.networkDiModule = networkDiModule;
        this.eventClientDiModule = eventClientDiModule;
    }

    public ConfigurationDao provideConfigurationDao() {
        return repositoryDiModule.provideConfigurationDao();
    }

    public ConfigurationManager provideConfigurationManager() {
        return configurationManagerProvider.get();
    }

    public String provideConfigurationName() {
        // Reads the configuration_name option from the environment and casts it to String;
        // ConverterFactory receives this value.
        return (String) ObjectUtils.requireNonNull(providePulseEnvironment().getConfigurationOption("configuration_name"));
    }

    public ConfigurationRefreshManager provideConfigurationRefreshManager() {
        return configurationRefreshManagerProvider.get();
    }

    public ConfigurationServiceWrapper provideConfigurationServiceWrapper() {
        return new ConfigurationServiceWrapper(provideConfigurationService());
    }

    /**
     * Prefers the configuration_url option and falls back to the environment's default
     * configuration URL when that option is null. The result is both the Retrofit base URL and the
     * value ConfigurationManager receives.
     */
    public String provideConfigurationUrl() {
        PulseEnvironment pulseEnvironment = providePulseEnvironment();
        String configurationUrl = (String) pulseEnvironment.getConfigurationOption("configuration_url");
        if (configurationUrl == null) {
            configurationUrl = pulseEnvironment.getConfigurationUrl();
        }
        return configurationUrl;
    }

    public ConverterFactory provideConverterFactory() {
        return converterFactoryProvider.get();
    }

    public EventClient provideEventClient() {
        return eventClientDiModule.provideEventClient();
    }

    public GsonConverterFactory provideGsonConverterFactory() {
        return networkDiModule.provideGsonConverterFactory();
    }

    public OkHttpClient provideOkHttpClient() {
        return networkDiModule.provideOkHttpClient();
    }

    public NetworkTaskFactory provideNetworkTaskFactory() {
        return networkTaskFactoryProvider.get();
    }

    public NetworkTaskManager provideNetworkTaskManager() {
        return networkDiModule.provideNetworkTaskManager();
    }

    public PulseEnvironment providePulseEnvironment() {
        return pulseEnvironmentDiModule.providePulseEnvironment();
    }

}
