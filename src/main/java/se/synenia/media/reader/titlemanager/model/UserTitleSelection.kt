/*
 * Either a stored title id or NoSelection; TitleManagerImpl.getUserTitle picks which.
 */
package se.synenia.media.reader.titlemanager.model

/** The title the user chose to read, if any. */
sealed class UserTitleSelection {
    /**
     * JvmField lets Java read titleId as a field.
     */
    class SelectedTitle(@JvmField val titleId: Int) : UserTitleSelection()

    object NoSelection : UserTitleSelection()
}
