/*
 * The built-in fallback configuration: fixed CIS and collector URLs, with the collector path
 * picked by company belonging.
 */
package com.oblera.pulse.tracker.internal.config

import com.oblera.pulse.tracker.environment.CompanyBelonging
import com.oblera.pulse.tracker.internal.repository.Configuration

/**
 * The configuration used when the fetched one cannot be read.
 */
object ConfigurationConstants {
    /**
     * 24 × 60 × 60 = 86,400 seconds, which is one day; ConfigurationRefreshManager reads the
     * refresh interval in seconds.
     */
    private const val REFRESH_INTERVAL_SECONDS = 24 * 60 * 60

    fun getConfigurationBasedOnCompanyBelonging(companyBelonging: CompanyBelonging): Configuration =
        Configuration("https://cis.tracker.example/", "https://collector.tracker.example/${companyBelonging.value}",
            1, REFRESH_INTERVAL_SECONDS)
}
