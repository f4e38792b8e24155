/*
 * Of all readers, only the first gets the content; Synchronized makes the check and mark one step
 * across threads.
 */
package se.synenia.media.reader.utils

/** An event for the UI that is to be handled once. */
open class UiOneTimeEvent<T>(private val content: T) {
    private var handled = false

    /** The content the first time, null after that. */
    @Synchronized
    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }
}
