/*
 * Two singleton outcomes of a custom tab; the class is sealed, so a when expression can match them
 * exhaustively.
 */
package unnamed

/** What happened to a custom tab. */
sealed class TabResult {
    object Shown : TabResult()
    object Hidden : TabResult()
}
