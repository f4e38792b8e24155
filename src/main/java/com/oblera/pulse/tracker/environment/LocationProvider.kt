/*
 * A functional interface, so a lambda can serve as the provider.
 */
package com.oblera.pulse.tracker.environment

import android.location.Location

fun interface LocationProvider {
    /**
     * Null when no location is known.
     */
    fun get(): Location?
}
