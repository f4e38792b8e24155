/*
 * Deploy stages, each holding the lower-case string used in host names and when parsing settings.
 */
package com.oblera.pulse.tracker.environment

enum class DeployStage(val value: String) {
    DEV("dev"),
    PRE("pre"),
    PRO("pro");

    /**
     * Matching is exact and case-sensitive: "Dev" is not found and gives PRO.
     */
    companion object {
        /**
         * An unknown value counts as production.
         */
        @JvmStatic
        fun fromDeployStageString(value: String): DeployStage = entries.firstOrNull { it.value == value } ?: PRO
    }
}
