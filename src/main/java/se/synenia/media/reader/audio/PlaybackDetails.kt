package se.synenia.media.reader.audio

import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.PlayerState
import se.synenia.media.reader.audio.AudioPlayerView.AudioQueueItemModel
import unnamed.AudioItem
import unnamed.pw

/** What the player plays now, and in which state. */
data class PlaybackDetails(val mediaId: String, val state: pw, val audioItem: AudioItem?) {
    fun isPlaying() = state == pw.Playing

    /** An idle or closed player shows as Idle, ready to play when asked to show after a queue change. */
    fun toPlayerState(shouldDisplayPlayerAfterQueueChange: Boolean): PlayerState = when (state) {
        pw.Playing -> PlayerState.Playing
        pw.Paused -> PlayerState.Paused
        pw.Buffering -> PlayerState.Loading
        pw.Error -> PlayerState.Error
        pw.Idle, pw.Closed -> PlayerState.Idle(playWhenReady = shouldDisplayPlayerAfterQueueChange)
    }
}

/** An item of the player's queue; the view model adds its image. */
class AudioQueueItem(queueId: Long, mediaId: String, title: String, subtitle: String, val audioItem: AudioItem?) :
    AudioQueueItemModel(queueId, mediaId, title, subtitle, null)

/** Milliseconds to whole seconds. */
fun Long.toSecondsInt(): Int = (this / 1000).toInt()

/** Seconds to milliseconds. */
fun Int.toMillisLong(): Long = this * 1000L
