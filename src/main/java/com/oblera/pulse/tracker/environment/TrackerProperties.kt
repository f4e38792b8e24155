/*
 * Fixed identity of the tracker itself: type, name and version text are constants, and the version
 * code comes from BuildConfig.
 */
package com.oblera.pulse.tracker.environment

import com.oblera.pulse.tracker.api.BuildConfig

class TrackerProperties {

    val type: String
        get() = "Android"


    val name: String
        get() = "AndroidPulseTracker"


    val versionName: String
        get() = "10.0.2"


    val versionCode: Int
        get() = BuildConfig.TRACKER_VERSION_CODE
}
