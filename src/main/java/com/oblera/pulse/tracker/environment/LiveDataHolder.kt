/*
 * A process-wide singleton, so every environment reads and writes the same live data, and a change
 * made through one environment is seen by all of them. Each holder has no value until something is
 * posted to it.
 */
package com.oblera.pulse.tracker.environment

import androidx.lifecycle.MutableLiveData
import com.oblera.pulse.tracker.advertising.vendoridentifiers.AdvertisingIdentifiers

/**
 * The identity values that every environment shares.
 */
object LiveDataHolder {
    @JvmField val environmentIdLiveData = MutableLiveData<String?>()
    @JvmField val userIdLiveData = MutableLiveData<String?>()
    @JvmField val jweTokenLiveData = MutableLiveData<String?>()
    /**
     * Although the type is non-null Boolean, its value reads as null from Java until the first
     * value is set.
     */
    @JvmField val doTrackingLiveData = MutableLiveData<Boolean>()
    @JvmField val advertisingIdentifiersLiveData = MutableLiveData<AdvertisingIdentifiers?>()
}
