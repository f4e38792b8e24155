package com.oblera.pulse.tracker.internal.gpservices;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GPAdvertisingIdProvider {
    /**
     * Returns null whenever the lookup throws, so callers must handle a null result.
     */
    private static AdvertisingIdClient.Info getAdvertisingIdClientInfo(Context applicationContext) {
        AdvertisingIdClient.Info info = null;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
        } catch (Error | Exception ex) {
            // Both Error and Exception are caught, since any failure here (including linkage
            // errors) just means that no advertising id is available.
        }
        return info;
    }

    private final Context context;

    public GPAdvertisingIdProvider(Context context) {
        // The application context is kept so that a short-lived context is not held.
        this.context = context.getApplicationContext();
    }

    /**
     * Null when no info was obtained or when ad tracking is limited. Otherwise it returns the id.
     */
    public String retrieveAdvertisingId() {
        String advertisingId = null;
        AdvertisingIdClient.Info info = getAdvertisingIdClientInfo(context);
        if (info != null && !info.isLimitAdTrackingEnabled())
            advertisingId = info.getId();
        return advertisingId;
    }
}
