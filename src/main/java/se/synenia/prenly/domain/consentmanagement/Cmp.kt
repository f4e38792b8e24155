/*
 * A configuration is one of three kinds: NoCmp, PrenlyCmp with its purposes, or SourcepointCmp
 * with its config. Cmp is sealed, so a when over it covers all three without an else branch.
 * Feature and Purpose are shared by all kinds.
 */
package se.synenia.prenly.domain.consentmanagement

/**
 * A consent management platform configuration, as the title's settings give it.
 */
sealed interface Cmp {
    /** What the app wants to do, checked against the purposes mapped to it. */
    enum class Feature {
        ANALYTICS,
        ADVERTISING,
        PERSONALIZATION
    }

    /** A mandatory purpose needs no consent. */
    enum class Purpose(val id: String, val mandatory: Boolean) {
        /**
         * The only mandatory purpose; every other one needs consent.
         */
        NECESSARY("necessary", true),
        ANALYTICS("analytics", false),
        MARKETING("marketing", false),
        ADVERTISING("advertising", false),
        PERSONALIZATION("personalization", false)
    }
}

/**
 * No consent management platform is set up.
 */
object NoCmp : Cmp

/** The app's own consent dialog, asking for the given purposes. */
data class PrenlyCmp(val purposes: List<Cmp.Purpose>) : Cmp

/**
 * Config's purposeIds is keyed by the app's own Purpose values, each with the category ids to
 * check.
 */
data class SourcepointCmp(val versionHash: String, val config: Config) : Cmp {
    /** purposeIds maps each purpose to the Sourcepoint categories that must all be accepted. */
    data class Config(
        val accountId: Int,
        val propertyId: Int,
        val propertyName: String,
        val privacyManagerId: String,
        val purposeIds: Map<Cmp.Purpose, List<String>>
    )
}
