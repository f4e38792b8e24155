/*
 * Returns a new mutable map on each call, so an environment can override entries without affecting
 * anyone else. Values are boxed as Long, Boolean or String, and readers cast them to those types.
 * A null entry means the option is unset.
 */
package com.oblera.pulse.tracker.environment

/**
 * The options the tracker reads, with their defaults. configuration_url and cis_url are unset, so
 * the environment's URL and the fetched configuration apply.
 */
object ConfigurationOptions {
    @JvmStatic
    fun createDefault(): MutableMap<String, Any?> = mutableMapOf(
        "configuration_name" to "default",
        "configuration_url" to null,
        "cis_url" to null,
        "interval_between_dispatches" to 120000L,
        "enable_http_logging" to false,
        "network_backoff_base_delay" to 10000L,
        "network_backoff_add_jitter" to true,
        "database_name" to "pulse.db",
        "enable_advanced_testing" to false
    )
}
