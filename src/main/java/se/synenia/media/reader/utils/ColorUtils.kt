/*
 * Rebuilds a colour with a new alpha while keeping its red, green and blue.
 */
package se.synenia.media.reader.utils

import android.graphics.Color

object ColorUtils {
    /** The colour with the given alpha, 0 to 1; e.g. 0.2 gives alpha 51. */
    @JvmStatic
    fun setAlpha(color: Int, alpha: Float): Int = Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color))
}
