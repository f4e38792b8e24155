// Stand-in for a logger whose calls were stripped down to no text: nothing is logged.
package unnamed

object LoggerHolder {
    @JvmField
    val logger = Logger()

    class Logger {
        fun debug() = Unit
        fun warn() = Unit
        fun error() = Unit
        fun error(throwable: Throwable) = Unit
    }
}
