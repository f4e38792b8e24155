/*
 * A single-method contract for ending the session locally, with no result.
 */
package unnamed

/** Ends the user's session on this device. */
interface UserSessionLogout {
    fun logoutLocally()
}
