/*
 * Parses the fetched configuration text for one company belonging and one configuration name.
 */
package com.oblera.pulse.tracker.internal.config

import com.google.gson.JsonParser
import com.oblera.pulse.tracker.environment.CompanyBelonging
import com.oblera.pulse.tracker.internal.repository.Configuration

/**
 * Reads config.json: one object per company belonging, holding one configuration per name, e.g.
 * {"media": {"default": {"cis": "…/", "dataCollector": "…", "minVersion": 1, "refreshInterval": 3600}}}.
 * A body without the wanted configuration gives the built-in one.
 */
object ConfigurationConverter {
    fun convertConfiguration(body: String, companyBelonging: CompanyBelonging, configurationName: String): Configuration =
        try {
            // Walks from the body to the belonging object to the named object. A missing key makes
            // getAsJsonObject return null, so the next call throws and control lands in the catch.
            val json = JsonParser.parseString(body).asJsonObject
                .getAsJsonObject(companyBelonging.value).getAsJsonObject(configurationName)
            // cis and dataCollector are required, and a missing one throws. minVersion and
            // refreshInterval are optional and become null when absent.
            Configuration(json["cis"].asString, json["dataCollector"].asString, json["minVersion"]?.asInt,
                json["refreshInterval"]?.asInt)
        } catch (e: RuntimeException) {
            ConfigurationConstants.getConfigurationBasedOnCompanyBelonging(companyBelonging)
        }
}
