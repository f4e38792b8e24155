/*
 * Wraps the shared GPLocationProvider instance; the lambda reads its location on every call, so
 * later locations are seen.
 */
package com.oblera.pulse.tracker.environment

import android.content.Context
import com.oblera.pulse.tracker.internal.gpservices.GPLocationProvider

object LocationProviderFactory {
    /**
     * Play services' last known location.
     */
    @JvmStatic
    fun create(context: Context): LocationProvider? {
        val provider = GPLocationProvider.getInstance(context)
        return LocationProvider { provider.location }
    }
}
