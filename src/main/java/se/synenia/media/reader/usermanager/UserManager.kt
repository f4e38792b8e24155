/*
 * isLoggedIn checks SecurePreferences afresh on every call, so it follows the tokens as they are
 * stored or removed.
 */
package se.synenia.media.reader.usermanager

import se.synenia.media.reader.ObleraAccountSDKClientHolder
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.prenly.domain.account.service.UserDataProvider
import unnamed.SecurePreferences

/**
 * The signed-in user: logged in while the sign-in SDK holds the user's tokens.
 */
object UserManager : UserDataProvider {

    override fun isLoggedIn(): Boolean = SecurePreferences.getTokens(SyneniaReaderApplication.getInstance()) != null

    /** Ends the session on this device only; with deleteTokens the stored tokens go too. */
    fun logoutLocally(deleteTokens: Boolean) {
        // With deleteTokens false this method does nothing.
        if (deleteTokens) {
            val application = SyneniaReaderApplication.getInstance()
            // Asks the account client holder to delete its shared preferences, using the
            // application as context.
            ObleraAccountSDKClientHolder.obleraAccountClientHolder(application).deleteSharedPreferences(application)
        }
    }
}
