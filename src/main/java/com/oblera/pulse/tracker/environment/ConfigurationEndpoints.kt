/*
 * Builds the URL of the configuration server from the company belonging and the deploy stage.
 */
package com.oblera.pulse.tracker.environment

object ConfigurationEndpoints {
    /**
     * For example MEDIA on PRO gives "https://sdkconfig.tracker.example/org_media/config/", and on
     * PRE "https://sdkconfig-pre.tracker.example/org_media/config/".
     */
    @JvmStatic
    fun getConfigurationUrl(companyBelonging: CompanyBelonging, deployStage: DeployStage): String {
        // Production uses the bare host name. Every other stage appends a dash and its value, so
        // DEV gives the "sdkconfig-dev" host.
        val host = if (deployStage == DeployStage.PRO) "sdkconfig" else "sdkconfig-${deployStage.value}"
        return "https://$host.tracker.example/org_${companyBelonging.value}/config/"
    }
}
