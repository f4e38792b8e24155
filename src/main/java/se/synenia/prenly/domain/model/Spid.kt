/*
 * Holds a title's account service settings: an API environment name and two OAuth2 client ids.
 */
package se.synenia.prenly.domain.model

/** The account service settings of a title. */
class Spid {
    /** apiEnvironment: PRE, PRO, PRO_NO, PRO_FI or PRO_DK. */
    data class Config(val apiEnvironment: String?, val oauth2: OAuth2)

    data class OAuth2(val publicClientId: String, val serverClientId: String)
}
