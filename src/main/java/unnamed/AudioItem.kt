package unnamed

/** What the audio player plays: an article read aloud, or a podcast episode. */
sealed class AudioItem {
    abstract val title: String
}

/**
 * An article read aloud: s is the title id and t the issue id of its issue, J the media id of its
 * image, F the chapter name and H the section name.
 */
data class up5(override val title: String, val s: Int, val t: String, val J: String, val F: String, val H: String?) : AudioItem()

/** A podcast episode: F is its image URL and H the podcast's name. */
data class a62(override val title: String, val F: String?, val H: String) : AudioItem()

/** The player's playback state. */
enum class pw {
    Idle,
    Buffering,
    Playing,
    Paused,
    Error,
    Closed
}
