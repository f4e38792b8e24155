/*
 * Registered as a Koin singleton bound to UserSessionLogout, it forwards local logout to
 * UserManager, passing true.
 */
package se.synenia.media.reader.account.service

import org.koin.core.annotation.Single
import se.synenia.media.reader.usermanager.UserManager
import unnamed.UserSessionLogout

@Single(binds = [UserSessionLogout::class])
class PrenlyUserManagerProvider : UserSessionLogout {

    override fun logoutLocally() {
        UserManager.logoutLocally(true)
    }
}
