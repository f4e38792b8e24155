/*
 * Hand-written dependency wiring for identification. Cross-module needs (threads, repositories,
 * configuration, consents, network, identity client, environment) are forwarded to the modules
 * passed to the constructor. Identification's own objects are built here, several behind provider
 * fields. The chain runs from IdentificationManager through ProcessorFactory and SourceFactory to
 * the network task factory and the Retrofit-backed CisService, whose converter factory depends on
 * CisIdentityDataManager. Field initializers run before the constructor body, so every provider
 * object is created while the forwarded module fields are still null; those fields may only be
 * used once get is called later.
 */
package com.oblera.pulse.tracker.internal.identity.manager;

import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.config.ConfigurationDiModule;
import com.oblera.pulse.tracker.internal.config.ConfigurationManager;
import com.oblera.pulse.tracker.internal.consents.manager.ConsentsManager;
import com.oblera.pulse.tracker.internal.consents.manager.ConsentsManagerDiModule;
import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;
import com.oblera.pulse.tracker.internal.identity.client.IdentityClient;
import com.oblera.pulse.tracker.internal.identity.client.IdentityClientDiModule;
import com.oblera.pulse.tracker.internal.network.NetworkDiModule;
import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.repository.Configuration;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.repository.RepositoryDiModule;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;
import com.oblera.pulse.tracker.internal.threads.ThreadsDiModule;
import com.oblera.pulse.tracker.internal.utils.TextUtils;

import java.util.Objects;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IdentificationDiModule {

    final ThreadsDiModule threadsDiModule;
    final PulseEnvironmentDiModule pulseEnvironmentDiModule;
    final RepositoryDiModule repositoryDiModule;
    final ConfigurationDiModule configurationDiModule;
    final IdentityClientDiModule identityClientDiModule;
    final NetworkDiModule networkDiModule;
    final ConsentsManagerDiModule consentsManagerDiModule;

    public HandlerWrapper provideBusinessThreadHandler() {
        return threadsDiModule.provideBusinessThreadHandler();
    }

    /**
     * A new wrapper is built on each call, each around a freshly built CisService.
     */
    public CisServiceWrapper provideCisServiceWrapper() {
        return new CisServiceWrapper(provideCisService(), provideConfigurationDao(), providePulseEnvironment());
    }

    /**
     * Creates a new Retrofit instance and service proxy per call. Factory order matters:
     * ConverterFactory is added before the Gson factory, so Identity bodies are intercepted first
     * and then handed to Gson as IdentityRequest and IdentityEnvelope.
     */
    public CisService provideCisService() {
        Retrofit.Builder builder = new Retrofit.Builder();
        OkHttpClient client = provideOkHttpClient();
        // Throws a NullPointerException with the message "client == null" when the network module
        // supplies no client.
        Objects.requireNonNull(client, "client == null");
        builder.client(client);
        builder.baseUrl(provideCisUrl());
        builder.addConverterFactory(provideConverterFactory());
        builder.addConverterFactory(provideGsonConverterFactory());
        return builder.build().create(CisService.class);
    }

    public String provideCisUrl() {
        // Lookup order: the "cis_url" environment option wins whenever it is non-null, even if
        // empty. Otherwise the stored configuration's non-empty cis value is used, otherwise an
        // empty string. The option is cast to String, so a non-string value throws
        // ClassCastException.
        String safeUrlInput = (String) providePulseEnvironment().getConfigurationOption("cis_url");
        if (safeUrlInput != null) {
            return safeUrlInput;
        }
        String cisUrlFromDatabase = null;
        Configuration configuration = provideConfigurationDao().get();
        if (configuration != null && !TextUtils.isEmpty(configuration.cis)) {
            cisUrlFromDatabase = configuration.cis;
        }
        // At this point, null and empty both collapse to "".
        if (TextUtils.isEmpty(cisUrlFromDatabase)) {
            return "";
        } else {
            return cisUrlFromDatabase;
        }
    }

    public ConfigurationDao provideConfigurationDao() {
        return repositoryDiModule.provideConfigurationDao();
    }

    public ConfigurationManager provideConfigurationManager() {
        return configurationDiModule.provideConfigurationManager();
    }

    public ConsentsManager provideConsentsManager() {
        return consentsManagerDiModule.provideConsentsManager();
    }

    /**
     * The converter factory gets the CisIdentityDataManager handed out by
     * identityDataDataManagerProvider.
     */
    final Provider<ConverterFactory> converterFactoryProvider = new SingletonProvider<ConverterFactory>() {
        @Override
        public ConverterFactory create() {
            return new ConverterFactory(provideIdentityDataDataManager());
        }
    };

    public ConverterFactory provideConverterFactory() {
        return converterFactoryProvider.get();
    }

    /**
     * Built in IdentificationManagerProvider, which supplies the CIS URL through IdentityProviderSwitch
     * index 1.
     */
    final Provider<IdentificationManager> identificationManagerProvider = new IdentificationManagerProvider(this);

    public IdentificationManager provideIdentificationManager() {
        return identificationManagerProvider.get();
    }

    public IdentityClient provideIdentityClient() {
        return identityClientDiModule.provideIdentityClient();
    }

    public IdentityDao provideIdentityDao() {
        return repositoryDiModule.provideIdentityDao();
    }

    /**
     * Receives the environment and the consents manager, the inputs it has for building outgoing
     * request bodies.
     */
    final Provider<CisIdentityDataManager> identityDataDataManagerProvider = new SingletonProvider<CisIdentityDataManager>() {
        @Override
        public CisIdentityDataManager create() {
            return new CisIdentityDataManager(providePulseEnvironment(), provideConsentsManager());
        }
    };

    public CisIdentityDataManager provideIdentityDataDataManager() {
        return identityDataDataManagerProvider.get();
    }

    final Provider<MergeHelper> mergeHelperProvider = new SingletonProvider<MergeHelper>() {
        @Override
        public MergeHelper create() {
            return new MergeHelper();
        }
    };

    public MergeHelper provideMergeHelper() {
        return mergeHelperProvider.get();
    }

    public OkHttpClient provideOkHttpClient() {
        return networkDiModule.provideOkHttpClient();
    }

    public GsonConverterFactory provideGsonConverterFactory() {
        return networkDiModule.provideGsonConverterFactory();
    }

    /**
     * Built in CisSyncTaskFactoryProvider, which supplies CisServiceWrapper through
     * IdentityProviderSwitch index 0.
     */
    final Provider<CisSyncTaskFactory> cisSyncTaskFactoryProvider = new CisSyncTaskFactoryProvider(this);

    public CisSyncTaskFactory provideNetworkTaskFactory() {
        return cisSyncTaskFactoryProvider.get();
    }

    public NetworkTaskManager provideNetworkTaskManager() {
        return networkDiModule.provideNetworkTaskManager();
    }

    final Provider<ProcessorFactory> processorFactoryProvider = new SingletonProvider<ProcessorFactory>() {
        @Override
        public ProcessorFactory create() {
            // Combines the identity store, the merge helper and the network task factory from the
            // providers in this module.
            return new ProcessorFactory(provideIdentityDao(), provideMergeHelper(), provideNetworkTaskFactory());
        }
    };

    public ProcessorFactory provideProcessorFactory() {
        return processorFactoryProvider.get();
    }

    public PulseEnvironment providePulseEnvironment() {
        return pulseEnvironmentDiModule.providePulseEnvironment();
    }

    final Provider<SourceFactory> sourceFactoryProvider = new SingletonProvider<SourceFactory>() {
        @Override
        public SourceFactory create() {
            // Sources are given the business thread handler from the threads module, plus the
            // identity store and identity client.
            return new SourceFactory(provideBusinessThreadHandler(), provideIdentityDao(), provideIdentityClient());
        }
    };

    public SourceFactory provideSourceFactory() {
        return sourceFactoryProvider.get();
    }

    public IdentificationDiModule(PulseEnvironmentDiModule pulseEnvironmentDiModule,
                                  ThreadsDiModule threadsDiModule,
                                  RepositoryDiModule repositoryDiModule,
                                  ConfigurationDiModule configurationDiModule,
                                  IdentityClientDiModule identityClientDiModule,
                                  NetworkDiModule networkDiModule,
                                  ConsentsManagerDiModule consentsManagerDiModule) {
        // The constructor takes the environment module first and the threads module second, the
        // reverse of the field order, so callers must follow the parameter list.
        this.threadsDiModule = threadsDiModule;
        this.pulseEnvironmentDiModule = pulseEnvironmentDiModule;
        this.repositoryDiModule = repositoryDiModule;
        this.configurationDiModule = configurationDiModule;
        this.identityClientDiModule = identityClientDiModule;
        this.networkDiModule = networkDiModule;
        this.consentsManagerDiModule = consentsManagerDiModule;
    }
}
