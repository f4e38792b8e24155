/*
 * Models what the audio player plays: a sealed item type with two kinds, plus an enum of the
 * player's states.
 */
package unnamed

/** What the audio player plays: an article read aloud, or a podcast episode. */
sealed class AudioItem {
    /**
     * Every kind has a title, so the player can show one without checking which kind it holds.
     */
    abstract val title: String
}

/** An article read aloud, with the issue it is in and the media id of its image. */
data class ArticleAudioItem(
    override val title: String,
    val titleId: Int,
    val issueId: String,
    val imageMediaId: String,
    val chapterName: String,
    val sectionName: String?
) : AudioItem()

/** A podcast episode, with the URL of its image. */
data class PodcastAudioItem(override val title: String, val imageUrl: String?, val podcastName: String) : AudioItem()

/** The player's playback state. */
enum class PlaybackState {
    Idle,
    Buffering,
    Playing,
    Paused,
    Error,
    Closed
}
