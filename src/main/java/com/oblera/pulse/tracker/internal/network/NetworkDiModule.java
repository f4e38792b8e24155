/*
 * Creates the networking objects for the tracker. Each SingletonProvider field overrides create()
 * to build one object, and the matching provide method returns it through get(). Settings come
 * from PulseEnvironment configuration options: the backoff base delay, jitter, HTTP logging and
 * the test task manager. The OkHttpClient is assembled from fixed five-second timeouts, the
 * environment's network interceptors, and then application interceptors in this order: default
 * headers, gzip, environment interceptors and optional logging.
 */
package com.oblera.pulse.tracker.internal.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.oblera.pulse.tracker.advertising.PpIdValues;
import com.oblera.pulse.tracker.environment.PulseEnvironment;
import com.oblera.pulse.tracker.internal.PulseEnvironmentDiModule;
import com.oblera.pulse.tracker.internal.di.Provider;
import com.oblera.pulse.tracker.internal.di.SingletonProvider;
import com.oblera.pulse.tracker.internal.identity.manager.IdentityResponse;
import com.oblera.pulse.tracker.internal.network.converter.IdentityResponseConverter;
import com.oblera.pulse.tracker.internal.network.converter.PpIdValuesConverter;
import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;
import com.oblera.pulse.tracker.internal.threads.ThreadsDiModule;
import com.oblera.pulse.tracker.internal.utils.ObjectUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import com.google.gson.GsonBuilder;

import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkDiModule {

    final PulseEnvironmentDiModule pulseEnvironmentDiModule;
    final ThreadsDiModule threadsDiModule;

    public NetworkDiModule(PulseEnvironmentDiModule pulseEnvironmentDiModule, ThreadsDiModule threadsDiModule) {
        this.pulseEnvironmentDiModule = pulseEnvironmentDiModule;
        this.threadsDiModule = threadsDiModule;
    }

    /**
     * The option must be present and boxed as a Long, because it is cast and unboxed; an Integer
     * value throws ClassCastException.
     */
    public long provideBaseBackoffDelayMs() {
        return (Long) ObjectUtils.requireNonNull(providePulseEnvironment()
                .getConfigurationOption("network_backoff_base_delay"));
    }

    final Provider<BackoffStrategy> backoffStrategyProvider = new SingletonProvider<BackoffStrategy>() {
        @Override
        public BackoffStrategy create() {
            // Jitter is enabled only when its option is Boolean.TRUE; otherwise null is passed to
            // BackoffStrategy.create in place of a Random.
            return BackoffStrategy.create(provideBaseBackoffDelayMs(), shouldAddJitter() ? new Random() : null);
        }
    };

    public BackoffStrategy provideBackoffStrategy() {
        return backoffStrategyProvider.get();
    }

    /**
     * Any value other than Boolean.TRUE counts as false, including null or the string "true"; the
     * logging and testing flags below follow the same rule.
     */
    public boolean shouldAddJitter() {
        return Boolean.TRUE.equals(
                providePulseEnvironment().getConfigurationOption(
                        "network_backoff_add_jitter"));
    }

    public OkHttpClient provideOkHttpClient() {
        return okHttpClientProvider.get();
    }

    public HandlerWrapper provideBusinessThreadHandler() {
        return threadsDiModule.provideBusinessThreadHandler();
    }

    final Provider<NetworkTaskManager> networkTaskManagerProvider = new SingletonProvider<NetworkTaskManager>() {
        @Override
        public NetworkTaskManager create() {
            Context appContext = providePulseEnvironment().getApplicationContext();
            HandlerWrapper businessThreadHandler = provideBusinessThreadHandler();
            BackoffStrategy backoffStrategy = provideBackoffStrategy();

            NetworkTaskManager ntm;
            // The test option takes precedence over the API check. Below Android O (API 26) a
            // receiver-based manager is used, and on O or later a callback-based one.
            if (isAdvancedTestingEnabled()) {
                ntm = new NetworkTaskManagerForTests(appContext, businessThreadHandler, backoffStrategy);

            } else if (isOldAndroidApi()) {
                ntm = new NetworkTaskManagerWithReceiver(appContext, businessThreadHandler, backoffStrategy);
            } else {
                ntm = new NetworkTaskManagerWithCallback(appContext, businessThreadHandler, backoffStrategy);
            }

            // init starts network observation through the subclass's observeNetwork, after
            // construction and before the manager is returned.
            ntm.init();

            return ntm;
        }
    };

    public NetworkTaskManager provideNetworkTaskManager() {
        return networkTaskManagerProvider.get();
    }

    final Provider<DefaultHeadersInterceptor> defaultHeadersInterceptorProvider = new SingletonProvider<DefaultHeadersInterceptor>() {
        @Override
        public DefaultHeadersInterceptor create() {
            return new DefaultHeadersInterceptor(provideUserAgent());
        }
    };

    public DefaultHeadersInterceptor provideDefaultHeadersInterceptor() {
        return defaultHeadersInterceptorProvider.get();
    }

    final Provider<GzipInterceptor> gzipInterceptor = new SingletonProvider<GzipInterceptor>() {
        @Override
        public GzipInterceptor create() {
            return new GzipInterceptor();
        }
    };

    public GzipInterceptor provideGzipInterceptor() {
        return gzipInterceptor.get();
    }

    /*
     * Converters
     */

    final Provider<GsonConverterFactory> gsonConverterFactoryProvider = new SingletonProvider<GsonConverterFactory>() {
        @Override
        public GsonConverterFactory create() {
            final GsonBuilder gsonBuilder = new GsonBuilder();

            // Both adapters must be registered before create(), because the Gson it returns is
            // unaffected by later builder changes.
            gsonBuilder.registerTypeAdapter(PpIdValues.class, new PpIdValuesConverter());
            gsonBuilder.registerTypeAdapter(IdentityResponse.class, new IdentityResponseConverter());

            final Gson gson = gsonBuilder.create();
            return GsonConverterFactory.create(gson);
        }
    };

    public GsonConverterFactory provideGsonConverterFactory() {
        return gsonConverterFactoryProvider.get();
    }

    /*
     * Timeouts
     */

    public long provideReadTimeoutMs() {
        // The read, connect and write timeouts are each fixed at 5000 ms and ignore configuration.
        return TimeUnit.SECONDS.toMillis(5);
    }

    public long provideConnectTimeoutMs() {
        return TimeUnit.SECONDS.toMillis(5);
    }

    public long provideWriteTimeoutMs() {
        return TimeUnit.SECONDS.toMillis(5);
    }

    /*
     * Interceptors
     */

    public List<Interceptor> provideInterceptors() {
        List<Interceptor> interceptors = new LinkedList<>();

        // added first, to set the Content-Type, Accept and User-Agent headers
        interceptors.add(provideDefaultHeadersInterceptor());

        // Gzip comes after the header interceptor, so it sees the request with those headers
        // added. It comes before the environment interceptors, which therefore see the compressed
        // body and the Content-Encoding header.
        interceptors.add(provideGzipInterceptor());

        interceptors.addAll(providePulseEnvironment().getInterceptors());

        if (shouldEnableHttpLogging()) {
            // Catching Throwable also covers linkage errors such as NoClassDefFoundError if the
            // logging class cannot be loaded; in that case logging simply stays off.
            try {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                interceptors.add(loggingInterceptor);
            } catch (Throwable t) {
                // Any Exception thrown by Log.e is swallowed, so building the list never fails
                // because of logging.
                try {
                    Log.e("PULSE", "Failed to enable HTTP logging", t);
                } catch (Exception ignored) {
                }
            }
        }

        return interceptors;
    }

    public List<Interceptor> provideNetworkInterceptors() {
        // Copying into a new list means that later changes to the returned list do not alter the
        // collection held by the environment.
        return new LinkedList<>(providePulseEnvironment().getNetworkInterceptors());
    }

    public String provideUserAgent() {
        return providePulseEnvironment().getDeviceProperties().getUserAgent();
    }

    public boolean isOldAndroidApi() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    final Provider<OkHttpClient> okHttpClientProvider = new SingletonProvider<OkHttpClient>() {
        @Override
        public OkHttpClient create() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            builder.connectTimeout(provideConnectTimeoutMs(), TimeUnit.MILLISECONDS);
            builder.readTimeout(provideReadTimeoutMs(), TimeUnit.MILLISECONDS);
            builder.writeTimeout(provideWriteTimeoutMs(), TimeUnit.MILLISECONDS);

            // Each network interceptor is checked for null before being added, and application
            // interceptors are then added in list order, which is their execution order.
            for (Interceptor interceptor : provideNetworkInterceptors()) {
                Objects.requireNonNull(interceptor, "interceptor");
                builder.networkInterceptors().add(interceptor);
            }

            for (Interceptor interceptor : provideInterceptors()) {
                builder.addInterceptor(interceptor);
            }

            return builder.build();
        }
    };

    public boolean shouldEnableHttpLogging() {
        return Boolean.TRUE.equals(
                providePulseEnvironment().getConfigurationOption(
                        "enable_http_logging"));
    }

    public boolean isAdvancedTestingEnabled() {
        return Boolean.TRUE.equals(
                providePulseEnvironment().getConfigurationOption(
                        "enable_advanced_testing"));
    }

    /**
     * Every configuration read in this module goes through this call, so options are fetched again
     * each time a provide method runs.
     */
    public PulseEnvironment providePulseEnvironment() {
        return pulseEnvironmentDiModule.providePulseEnvironment();
    }

}
