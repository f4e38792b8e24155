/*
 * Chooses how the advertising id is obtained: either a provider that always yields null, or one
 * that wraps the Play services lookup.
 */
package com.oblera.pulse.tracker.environment

import android.content.Context
import com.oblera.pulse.tracker.internal.gpservices.GPAdvertisingIdProvider

object AdvertisingIdProviderFactory {
    /**
     * Play services' advertising id; under advanced testing none is read.
     */
    @JvmStatic
    fun create(context: Context, enableAdvancedTesting: Boolean): AdvertisingIdProvider {
        if (enableAdvancedTesting) {
            return AdvertisingIdProvider { null }
        }
        // The Play services provider is created once here and reused by every get() call on the
        // returned lambda.
        val provider = GPAdvertisingIdProvider(context)
        return AdvertisingIdProvider { provider.retrieveAdvertisingId() }
    }
}
