package se.synenia.media.audio.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import se.synenia.media.reader.R
import se.synenia.media.reader.audio.AudioQueueItem
import se.synenia.media.reader.audio.PlaybackDetails
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.audio.PlayerStateHolder.QueueItemId
import unnamed.AudioFetchException
import unnamed.AudioMetadata
import unnamed.PlayableAudio
import unnamed.PlayAudioCoroutine
import unnamed.PlaybackState

/**
 * Plays the queue with Android's media player in the foreground, and reports state and timing
 * (each second while playing) through PlayerStateHolder, whose controls it takes.
 */
class AudioService : Service(), PlayerStateHolder.Player {
    private val scope = MainScope()
    private val mediaPlayer = MediaPlayer()
    private val queue = mutableListOf<Pair<AudioQueueItem, Uri>>()
    private var current = -1
    private var state = PlaybackState.Idle
    private var startPositionMs = 0L
    private var nextQueueId = 1L
    private var foreground = false
    private val handler = Handler(Looper.getMainLooper())
    private val timingUpdate = object : Runnable {
        override fun run() {
            publishTiming()
            if (state == PlaybackState.Playing) handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        PlayerStateHolder.player = this
        mediaPlayer.setOnPreparedListener {
            if (startPositionMs > 0) it.seekTo(startPositionMs.toInt())
            it.start()
            setState(PlaybackState.Playing)
        }
        mediaPlayer.setOnCompletionListener { if (current < queue.lastIndex) playAt(current + 1) else setState(PlaybackState.Idle) }
        mediaPlayer.setOnErrorListener { _, _, _ -> setState(PlaybackState.Error); true }
    }

    /** What a component that binds to the service gets: the service, to play through. */
    inner class LocalBinder : Binder() {
        val service: AudioService get() = this@AudioService
    }

    override fun onBind(intent: Intent?): IBinder = LocalBinder()

    override fun onDestroy() {
        PlayerStateHolder.player = null
        handler.removeCallbacks(timingUpdate)
        mediaPlayer.release()
        scope.cancel()
        super.onDestroy()
    }

    /** Plays the audio that fetch brings; requestCode names the request if fetching fails. */
    fun play(requestCode: Int, fetch: suspend () -> PlayableAudio?): Job = scope.launch(block = PlayAudioCoroutine(this, fetch, requestCode))

    fun startForegroundServiceIfNeeded() {
        if (foreground) return
        startForeground(NOTIFICATION_ID, notification(getString(R.string.audio_playing)))
        foreground = true
    }

    /** Adds the audio to the queue and plays it. */
    fun playFromUri(uri: Uri, metadata: AudioMetadata, extra: Bundle?) {
        queue.add(AudioQueueItem(nextQueueId++, metadata.mediaId, metadata.title, metadata.subtitle, metadata.audioItem) to uri)
        playAt(queue.lastIndex, extra?.getLong(EXTRA_START_POSITION_MS) ?: 0L)
    }

    /** The failed request is told in a notification of its own, and the player shows the error. */
    fun handleErrorGettingAudioToPlay(e: AudioFetchException, requestCode: Int) {
        getSystemService(NotificationManager::class.java)!!.notify(requestCode, notification(getString(R.string.audio_error_playing)))
        mediaPlayer.reset()
        setState(PlaybackState.Error)
    }

    override fun pause() {
        mediaPlayer.pause()
        setState(PlaybackState.Paused)
    }

    override fun resume() {
        if (current < 0) return publish()
        mediaPlayer.start()
        setState(PlaybackState.Playing)
    }

    override fun close() {
        mediaPlayer.reset()
        queue.clear()
        current = -1
        setState(PlaybackState.Closed)
        stopForeground(STOP_FOREGROUND_REMOVE)
        foreground = false
    }

    override fun seekTo(positionMs: Long) = mediaPlayer.seekTo(positionMs.toInt())

    override fun seekBy(offsetMs: Long) = seekTo((mediaPlayer.currentPosition + offsetMs).coerceIn(0L, mediaPlayer.duration.toLong()))

    override fun nextItem() {
        if (current < queue.lastIndex) playAt(current + 1) else publish()
    }

    override fun previousItem() {
        if (current > 0) playAt(current - 1) else publish()
    }

    override fun playQueueItem(queueItemId: QueueItemId) {
        val index = indexOf(queueItemId)
        if (index >= 0) playAt(index)
    }

    override fun removeQueueItem(queueItemId: QueueItemId) {
        val index = indexOf(queueItemId)
        if (index < 0 || index == current) return
        queue.removeAt(index)
        if (index < current) current--
        publish()
    }

    /** Leaves only the item that plays. */
    override fun clearQueue() {
        val playing = queue.getOrNull(current)
        queue.clear()
        playing?.let { queue.add(it) }
        current = if (playing == null) -1 else 0
        publish()
    }

    private fun indexOf(queueItemId: QueueItemId) = queue.indexOfFirst { it.first.queueId == queueItemId.id }

    private fun playAt(index: Int, startPositionMs: Long = 0L) {
        current = index
        this.startPositionMs = startPositionMs
        mediaPlayer.reset()
        mediaPlayer.setDataSource(this, queue[index].second)
        setState(PlaybackState.Buffering)
        mediaPlayer.prepareAsync()
    }

    private fun setState(state: PlaybackState) {
        this.state = state
        publish()
        handler.removeCallbacks(timingUpdate)
        if (state == PlaybackState.Playing) timingUpdate.run()
    }

    private fun publish() {
        val item = queue.getOrNull(current)?.first
        PlayerStateHolder.publish(PlayerStateHolder.PlayerUpdate(
            PlaybackDetails(item?.mediaId ?: "", state, item?.audioItem),
            queue.map { it.first },
            current > 0,
            current in 0 until queue.lastIndex
        ))
    }

    private fun publishTiming() {
        if (current >= 0) PlayerStateHolder.publish(PlayerStateHolder.Timing(mediaPlayer.currentPosition.toLong(), mediaPlayer.duration.toLong()))
    }

    private fun notification(text: String): Notification {
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.audio_channel), NotificationManager.IMPORTANCE_LOW))
        return Notification.Builder(this, CHANNEL).setSmallIcon(android.R.drawable.ic_media_play).setContentText(text).build()
    }

    companion object {
        const val EXTRA_START_POSITION_MS = "start_position_ms"
        private const val CHANNEL = "audio"
        private const val NOTIFICATION_ID = 1
    }
}
