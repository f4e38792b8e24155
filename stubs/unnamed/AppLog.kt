// Stand-in for a logger whose calls were stripped down to no text: nothing is logged.
package unnamed

object AppLog {
    fun log() = Unit
}
