/*
 * Works out the tablet flag and the user agent string once, at construction.
 */
package com.oblera.pulse.tracker.environment

import android.content.Context
import android.os.Build
import com.oblera.pulse.tracker.api.R

/**
 * Reads the environment's application properties, so the environment must set them first.
 */
class DeviceProperties(context: Context, trackerProperties: TrackerProperties, environment: PulseEnvironment,
                       additionalUserAgentTokens: String?, isTablet: Boolean?) {
    /**
     * A value passed in always wins; otherwise the pulse_is_tablet_environment boolean resource
     * decides.
     */
    val isTablet: Boolean = isTablet ?: context.resources.getBoolean(R.bool.pulse_is_tablet_environment)

    /**
     * For example "Reader/12 (app.id; Android 15; Pixel) AndroidPulseTracker/10.0.2 extra/1".
     */
    val userAgent: String

    init {
        val application = environment.applicationProperties
        // A leading space is added only when extra tokens exist, so null or empty tokens leave no
        // trailing space in the user agent.
        val tokens = if (additionalUserAgentTokens.isNullOrEmpty()) "" else " $additionalUserAgentTokens"
        userAgent = "${application.label}/${application.versionCode} (${application.id}; Android ${Build.VERSION.RELEASE}; " +
                "${Build.MODEL}) ${trackerProperties.name}/${trackerProperties.versionName}$tokens"
    }
}
