// Stand-in for the crash reporting service, not rebuilt here: it keeps what it is given in memory.
package unnamed

class CrashReporter private constructor() {
    val recordedExceptions: MutableList<Throwable> = java.util.concurrent.CopyOnWriteArrayList()

    fun recordException(throwable: Throwable) {
        recordedExceptions.add(throwable)
    }

    companion object {
        private val instance = CrashReporter()

        @JvmStatic
        fun get(): CrashReporter = instance
    }
}
