/*
 * The single question the account code asks: whether a user is signed in; UserManager answers it.
 */
package se.synenia.prenly.domain.account.service

interface UserDataProvider {
    fun isLoggedIn(): Boolean
}
