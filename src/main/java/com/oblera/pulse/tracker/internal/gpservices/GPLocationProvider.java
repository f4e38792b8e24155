package com.oblera.pulse.tracker.internal.gpservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ao7;
import unnamed.bp2;
import unnamed.br8;
import unnamed.c29;
import unnamed.dw5;
import unnamed.g;
import unnamed.hu8;
import unnamed.k72;
import unnamed.la5;
import unnamed.lo8;
import unnamed.rc4;
import unnamed.uc4;
import unnamed.vc4;
import unnamed.vs2;
import unnamed.ws2;
import unnamed.ym;
import unnamed.z70;
import unnamed.zm;

/**
 * Process-wide singleton that caches the latest location. It is fed by a one-off last-location
 * request and by ongoing updates.
 */
public class GPLocationProvider {
    private static volatile GPLocationProvider instance;

    private final LocationRequest locationRequest;
    private final InternalCallbacks internalCallbacks;
    private final bp2 fusedLocationClient;

    private Location location;

    /**
     * Double-checked locking. Because instance is volatile, threads that skip the lock still see a
     * fully built provider. initialize runs before instance is published, so no caller gets a
     * provider whose requests have not been issued.
     */
    public static GPLocationProvider getInstance(Context context) {
        GPLocationProvider provider = instance;
        if (provider == null) {
            synchronized (GPLocationProvider.class) {
                provider = instance;
                if (provider == null) {
                    Context applicationContext = context.getApplicationContext();
                    int clientVersion = vc4.a;
                    ym apiOptions = zm.a;
                    vs2 settings = vs2.b;
                    lo8 api = hu8.i;
                    hu8 client = new hu8(applicationContext, api, apiOptions, settings);
                    provider = new GPLocationProvider(client);
                    provider.initialize();
                    instance = provider;
                }
            }
        }
        return provider;
    }

    private GPLocationProvider(bp2 fusedLocationClient) {
        // Create the bridge to Google Location Services and be lazy about how often it
        // retrieves the actual location.
        this.fusedLocationClient = fusedLocationClient;
        TimeUnit unit = TimeUnit.SECONDS;
        // The update interval is 60 s (60000 ms) and the minimum update interval is 30 s (30000
        // ms).
        uc4 requestBuilder = new uc4(102, unit.toMillis(60L));
        long minUpdateIntervalMillis = unit.toMillis(30L);
        // The check passes for 30000 ms. The value is assigned to the builder only after the
        // check.
        g.y("minUpdateIntervalMillis must be greater than or equal to 0, or IMPLICIT_MIN_UPDATE_INTERVAL",
                minUpdateIntervalMillis == -1L || minUpdateIntervalMillis >= 0L);
        requestBuilder.c = minUpdateIntervalMillis;
        this.locationRequest = requestBuilder.a();

        this.internalCallbacks = new InternalCallbacks();
    }

    @SuppressLint("MissingPermission")
    private void initialize() {
        // The same InternalCallbacks object receives the one-off result through onSuccess and the
        // periodic updates through onLocationResult.
        try {
            // "Request" the last known location. The result of the request will be handled
            // by our internal listener.
            ws2 client = (hu8) fusedLocationClient;
            z70 callBuilder = new z70(0);
            callBuilder.d = dw5.s;
            callBuilder.c = 2414;
            c29 lastLocationTask = client.c(0, new br8(callBuilder, (k72[]) callBuilder.e, callBuilder.b, callBuilder.c));
            lastLocationTask.b(ao7.a, internalCallbacks);
            ((hu8) fusedLocationClient).d(locationRequest, internalCallbacks);
        } catch (Error | Exception ex) {
            // Both Error and Exception are caught, since any failure here (missing classes,
            // missing permissions or linkage errors) just means that no location is available.
        }
    }

    public class InternalCallbacks extends rc4 implements la5 {
        private InternalCallbacks() {}

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = null;
            if (locationResult != null) {
                // The last entry of the result list is kept. A null or empty result stores null
                // and clears any earlier location.
                List<Location> locations = locationResult.s;
                int size = locations.size();
                if (size != 0)
                    location = locations.get(size - 1);
            }
            setLocation(location);
        }

        public void onSuccess(Location location) {
            setLocation(location);
        }

        @Override
        public void onSuccess(Object result) {
            onSuccess((Location) result);
        }
    }

    /**
     * Returns a copy, so callers cannot change the cached location. The result is null until a
     * location has arrived.
     */
    public synchronized Location getLocation() {
        Location l = null;
        if (location != null)
            l = new Location(location);
        return l;
    }

    /**
     * Synchronized together with getLocation so that a read never interleaves with a write.
     */
    public synchronized void setLocation(Location location) {
        this.location = location;
    }
}
