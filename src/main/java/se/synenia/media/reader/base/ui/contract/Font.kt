package se.synenia.media.reader.base.ui.contract

import android.content.Context
import android.graphics.Typeface

enum class FontWeight(val fileSuffix: String) {
    REGULAR("Regular"),
    BOLD("Bold")
}

/** The app's fonts, from assets/fonts/<name>-<weight>.ttf. */
enum class Font(private val fileName: String) {
    LATO("Lato");

    fun getTypeface(context: Context, weight: FontWeight): Typeface =
        Typeface.createFromAsset(context.assets, "fonts/$fileName-${weight.fileSuffix}.ttf")
}
