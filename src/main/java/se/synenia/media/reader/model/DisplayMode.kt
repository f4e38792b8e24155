/*
 * Gives each display mode four colour resource ids and turns them into colour ints through a
 * Context. getColor picks the resource for the asked ColorType and resolves it with
 * context.getColor, so the value follows that context's resources and configuration.
 * ReaderSettingsValues carries the chosen mode.
 */
package se.synenia.media.reader.model

import android.content.Context
import se.synenia.media.reader.R

/** The reader's colour schemes. */
enum class DisplayMode(
    private val foreground: Int,
    private val barBackground: Int,
    private val articleListSectionText: Int,
    private val articleListSelectionIndicator: Int
) {
    /**
     * Arguments follow the constructor: foreground, bar background, article list section text,
     * selection indicator.
     */
    DAY(R.color.day_foreground, R.color.day_bar_background, R.color.day_article_list_section_text, R.color.day_article_list_selection_indicator),
    NIGHT(R.color.night_foreground, R.color.night_bar_background, R.color.night_article_list_section_text, R.color.night_article_list_selection_indicator);

    /**
     * The suppression keeps the lowercase entry names as they are.
     */
    @Suppress("EnumEntryName")
    enum class ColorType {
        foregroundColor,
        barBackgroundColor,
        articleListItemSectionTextColor,
        articleListItemSelectionIndicatorColor
    }

    /**
     * The when covers every ColorType, so a new type does not compile until it is mapped to a
     * resource here.
     */
    fun getColor(type: ColorType, context: Context): Int = context.getColor(
        when (type) {
            ColorType.foregroundColor -> foreground
            ColorType.barBackgroundColor -> barBackground
            ColorType.articleListItemSectionTextColor -> articleListSectionText
            ColorType.articleListItemSelectionIndicatorColor -> articleListSelectionIndicator
        }
    )
}

/** The reader's chosen settings. */
data class ReaderSettingsValues(val displayMode: DisplayMode)
