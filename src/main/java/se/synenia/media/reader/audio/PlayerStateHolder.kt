package se.synenia.media.reader.audio

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import unnamed.PlaybackState

/**
 * Between the player and its views: the controls go to the player, and the player's state and
 * timing come back on the two streams.
 */
object PlayerStateHolder {
    @JvmInline
    value class QueueItemId(val id: Long)

    class PlayerUpdate(
        val playbackDetails: PlaybackDetails,
        val queue: List<AudioQueueItem>,
        val previousItemAvailable: Boolean,
        val nextItemAvailable: Boolean
    )

    /** Times in milliseconds. */
    class Timing(val position: Long, val duration: Long) {
        val remaining: Long get() = duration - position
    }

    /** The player's side. */
    interface Player {
        fun pause()
        fun resume()
        fun close()
        fun seekTo(positionMs: Long)
        fun seekBy(offsetMs: Long)
        fun nextItem()
        fun previousItem()
        fun playQueueItem(queueItemId: QueueItemId)
        fun removeQueueItem(queueItemId: QueueItemId)
        fun clearQueue()
    }

    private val states = BehaviorSubject.createDefault(PlayerUpdate(PlaybackDetails("", PlaybackState.Idle, null), emptyList(), false, false))
    private val timings = PublishSubject.create<Timing>()

    /** The playing service, while there is one. */
    var player: Player? = null

    val playerState: Observable<PlayerUpdate> get() = states.hide()

    val playerTimingUpdates: Observable<Timing> get() = timings.hide()

    fun publish(update: PlayerUpdate) = states.onNext(update)

    fun publish(timing: Timing) = timings.onNext(timing)

    fun pause() { player?.pause() }

    fun resume() { player?.resume() }

    fun close() { player?.close() }

    fun seekTo(positionMs: Long) { player?.seekTo(positionMs) }

    fun seekBy(offsetMs: Long) { player?.seekBy(offsetMs) }

    fun nextItem() { player?.nextItem() }

    fun previousItem() { player?.previousItem() }

    fun playSelectedQueueItem(queueItemId: QueueItemId) { player?.playQueueItem(queueItemId) }

    fun removeItemFromQueue(queueItemId: QueueItemId) { player?.removeQueueItem(queueItemId) }

    fun clearQueue() { player?.clearQueue() }
}
