/*
 * One executor thread serves every request, so requests never overlap.
 */
package se.synenia.media.reader.net.apiRequestHandle

import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** Runs the reader's API requests one after another, off the main thread. */
object ApiRequestHandler {
    /**
     * A single thread runs requests in the order they were posted.
     */
    private val executor = Executors.newSingleThreadExecutor()

    @JvmStatic
    fun postRequest(request: Callable<*>) {
        executor.submit(request)
    }
}
