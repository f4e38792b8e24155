/*
 * A single-method functional interface, so a Kotlin lambda can implement it.
 */
package com.oblera.pulse.tracker.environment

fun interface AdvertisingIdProvider {
    /**
     * Null when no advertising id may or can be read. Called off the main thread.
     */
    fun get(): String?
}
