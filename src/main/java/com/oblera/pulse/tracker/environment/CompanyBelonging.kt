/*
 * Each constant carries the lower-case string used both in configuration URLs and as a key in the
 * configuration JSON.
 */
package com.oblera.pulse.tracker.environment

/**
 * The part of the company an app belongs to. It picks the configuration server's folder and the
 * section of the fetched configuration.
 */
enum class CompanyBelonging(val value: String) {
    MEDIA("media"),
    CLASSIFIEDS("classifieds")
}
