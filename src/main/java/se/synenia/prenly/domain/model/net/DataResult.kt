/*
 * Wraps a request's outcome as either data or an error, built through success and failure.
 */
package se.synenia.prenly.domain.model.net

/** A request's data, or the error it ended with. */
class DataResult<T>(val data: T?, @JvmField val error: Throwable?) {
    /**
     * Success is judged by error alone, so a success whose data is null still counts as a success.
     */
    fun indicatesSuccess() = error == null

    companion object {
        fun <T> success(data: T) = DataResult(data, null)

        fun <T> failure(error: Throwable) = DataResult<T>(null, error)
    }
}
