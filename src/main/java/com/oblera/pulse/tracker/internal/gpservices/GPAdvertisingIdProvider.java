package com.oblera.pulse.tracker.internal.gpservices;

import android.content.Context;

import unnamed.l8;
import unnamed.m8;

public class GPAdvertisingIdProvider {
    /**
     * Returns null whenever the lookup throws, so callers must handle a null result.
     */
    private static l8 getAdvertisingIdClientInfo(Context applicationContext) {
        l8 info = null;
        try {
            info = m8.a(applicationContext);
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
     * Null when no info was obtained or when info.b is true. Otherwise it returns info.a.
     */
    public String retrieveAdvertisingId() {
        String advertisingId = null;
        l8 info = getAdvertisingIdClientInfo(context);
        if (info != null && !info.b)
            advertisingId = info.a;
        return advertisingId;
    }
}
