/*
 * Picks a BitmapFactory sample size from an image file's size without decoding its pixels.
 */
package se.synenia.media.reader.utils

import android.graphics.BitmapFactory

object BitmapUtils {
    /**
     * Options that decode the image at the largest power-of-two reduction still covering the bounds.
     */
    @JvmStatic
    fun createScaledOptions(path: String?, boundsWidth: Int, boundsHeight: Int): BitmapFactory.Options {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // inJustDecodeBounds fills only outWidth and outHeight.
        BitmapFactory.decodeFile(path, bounds)
        var sampleSize = 1
        // E.g. 4000x3000 with bounds 1000x700: 2000x1500 and 1000x750 both cover, 500x375 does
        // not, so the sample size is 4. A missing file leaves the size unset and, with positive
        // bounds, gives 1.
        while (bounds.outWidth / (sampleSize * 2) >= boundsWidth && bounds.outHeight / (sampleSize * 2) >= boundsHeight) {
            sampleSize *= 2
        }
        return BitmapFactory.Options().apply { inSampleSize = sampleSize }
    }
}
