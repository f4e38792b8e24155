/*
 * Resolves the base URL for CIS requests.
 */
package com.oblera.pulse.tracker.internal.config

import com.oblera.pulse.tracker.environment.PulseEnvironment
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao

object ConfigurationProvider {
    /**
     * The cis_url option, else the stored configuration's CIS URL, else ""; ends with "/" so that
     * paths can be appended.
     */
    fun getSafeCisUrl(configurationDao: ConfigurationDao, pulseEnvironment: PulseEnvironment): String {
        val url = pulseEnvironment.getConfigurationOption("cis_url") as String?
            ?: configurationDao.get()?.cis ?: ""
        // For example, an option of "a/b" becomes "a/b/". When neither the option nor a stored
        // configuration gives a URL, the empty string becomes "/".
        return if (url.endsWith("/")) url else "$url/"
    }
}
