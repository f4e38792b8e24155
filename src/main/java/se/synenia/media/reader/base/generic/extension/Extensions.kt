package se.synenia.media.reader.base.generic.extension

import java.util.concurrent.atomic.AtomicReference

/**
 * Sets the value unless it equals the current one; true when it was set.
 */
fun <T> AtomicReference<T>.setIfDifferent(value: T, equals: (T, T) -> Boolean = { a, b -> a == b }): Boolean {
    while (true) {
        val current = get()
        if (equals(current, value)) return false
        if (compareAndSet(current, value)) return true
    }
}

/**
 * Sets the value only while the current one equals expected; true when it was set.
 */
fun <T> AtomicReference<T>.setIfEqual(expected: T, value: T): Boolean {
    while (true) {
        val current = get()
        if (current != expected) return false
        if (compareAndSet(current, value)) return true
    }
}

/**
 * Milliseconds since this System.nanoTime() reading.
 */
fun Long.nanoDurationMillis(): Long = (System.nanoTime() - this) / 1_000_000

/**
 * Milliseconds as minutes and seconds, e.g. 75000 gives "01:15"; negative counts as zero.
 */
fun Long.formatMillisShort(): String {
    val seconds = maxOf(0L, this) / 1000
    return "%02d:%02d".format(seconds / 60, seconds % 60)
}
