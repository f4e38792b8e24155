/*
 * Keeps one process-wide copy of the device's latest location from the fused location client. The
 * first getInstance call builds the request, asks once for the last known location and subscribes
 * to periodic updates on the main looper. Both answers flow into InternalCallbacks, which store
 * them through the synchronized setLocation. Readers call getLocation, which returns a copy or
 * null. Any failure while subscribing is swallowed, leaving the location null.
 */
package com.oblera.pulse.tracker.internal.gpservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GPLocationProvider {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built provider to
     * other threads.
     */
    private static volatile GPLocationProvider instance;

    private final LocationRequest locationRequest;
    private final InternalCallbacks internalCallbacks;
    private final FusedLocationProviderClient fusedLocationClient;

    private Location location;

    public static GPLocationProvider getInstance(Context context) {
        // Read into a local so the fast path reads the volatile field only once.
        GPLocationProvider provider = instance;
        if (provider == null) {
            synchronized (GPLocationProvider.class) {
                provider = instance;
                if (provider == null) {
                    // The application context keeps the provider from holding on to a
                    // shorter-lived context for the life of the process.
                    Context applicationContext = context.getApplicationContext();
                    FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(applicationContext);
                    provider = new GPLocationProvider(client);
                    // initialize runs before the instance is published, so no caller gets a
                    // provider whose listeners are not yet registered.
                    provider.initialize();
                    instance = provider;
                }
            }
        }
        return provider;
    }

    private GPLocationProvider(FusedLocationProviderClient fusedLocationClient) {
        // Create the bridge to Google Location Services and be lazy about how often it
        // retrieves the actual location.
        this.fusedLocationClient = fusedLocationClient;
        TimeUnit unit = TimeUnit.SECONDS;
        // The interval is 60 s (60000 ms). With the 30 s minimum below, updates are accepted no
        // more often than every 30000 ms.
        LocationRequest.Builder requestBuilder = new LocationRequest.Builder(102, unit.toMillis(60L));
        long minUpdateIntervalMillis = unit.toMillis(30L);
        // The builder checks the value (30000 ms passes) before it assigns it.
        requestBuilder.setMinUpdateIntervalMillis(minUpdateIntervalMillis);
        this.locationRequest = requestBuilder.build();

        this.internalCallbacks = new InternalCallbacks();
    }

    @SuppressLint("MissingPermission")
    private void initialize() {
        try {
            // "Request" the last known location. The result of the request will be handled
            // by our internal listener.
            Task<Location> lastLocationTask = fusedLocationClient.getLastLocation();
            // The last-known location is delivered on the main thread, the same thread as the
            // periodic updates, through the same callbacks object.
            lastLocationTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, internalCallbacks);
            fusedLocationClient.requestLocationUpdates(locationRequest, internalCallbacks, Looper.getMainLooper());
        } catch (Error | Exception ex) {
            // Both Error and Exception are caught, since any failure here (missing classes,
            // missing permissions or linkage errors) just means that no location is available.
        }
    }

    /**
     * One object serves as both the update callback and the last-location listener, so both
     * sources write the same field.
     */
    public class InternalCallbacks extends LocationCallback implements OnSuccessListener {
        private InternalCallbacks() {}

        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = null;
            if (locationResult != null) {
                List<Location> locations = locationResult.getLocations();
                int size = locations.size();
                // The newest location is the last in the list. An empty or null result stores
                // null.
                if (size != 0)
                    location = locations.get(size - 1);
            }
            setLocation(location);
        }

        public void onSuccess(Location location) {
            // The task may report null when no location is cached; it is stored as is.
            setLocation(location);
        }

        @Override
        public void onSuccess(Object result) {
            // Untyped bridge for the raw OnSuccessListener interface. The cast holds because this
            // listener is registered only on the Task<Location>.
            onSuccess((Location) result);
        }
    }

    public synchronized Location getLocation() {
        Location l = null;
        // A copy is returned so callers cannot change the shared object; null means no location is
        // known.
        if (location != null)
            l = new Location(location);
        return l;
    }

    /**
     * Shares the instance lock with getLocation, so a read never overlaps a write.
     */
    public synchronized void setLocation(Location location) {
        this.location = location;
    }
}
