/*
 * Decodes a thumbnail file with options the caller sets, such as a sample size.
 */
package se.synenia.media.reader.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object ThumbnailBitmapUtil {
    /** Null when the file is missing or no image. */
    @JvmStatic
    fun loadThumbnailBitmapFromLocalFile(path: String?, options: BitmapFactory.Options): Bitmap? = BitmapFactory.decodeFile(path, options)
}
