package se.synenia.media.reader.audio

import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.PlayerState
import se.synenia.media.reader.audio.AudioPlayerView.AudioQueueItemModel
import unnamed.AudioItem
import unnamed.PlaybackState

/** What the player plays now, and in which state. */
data class PlaybackDetails(val mediaId: String, val state: PlaybackState, val audioItem: AudioItem?) {
    fun isPlaying() = state == PlaybackState.Playing

    /** An idle or closed player shows as Idle, ready to play when asked to show after a queue change. */
    fun toPlayerState(shouldDisplayPlayerAfterQueueChange: Boolean): PlayerState = when (state) {
        PlaybackState.Playing -> PlayerState.Playing
        PlaybackState.Paused -> PlayerState.Paused
        PlaybackState.Buffering -> PlayerState.Loading
        PlaybackState.Error -> PlayerState.Error
        PlaybackState.Idle, PlaybackState.Closed -> PlayerState.Idle(playWhenReady = shouldDisplayPlayerAfterQueueChange)
    }
}

/** An item of the player's queue; the view model adds its image. */
class AudioQueueItem(queueId: Long, mediaId: String, title: String, subtitle: String, val audioItem: AudioItem?) :
    AudioQueueItemModel(queueId, mediaId, title, subtitle, null)

/** Milliseconds to whole seconds. */
fun Long.toSecondsInt(): Int = (this / 1000).toInt()

/** Seconds to milliseconds. */
fun Int.toMillisLong(): Long = this * 1000L
