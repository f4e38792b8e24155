package se.synenia.media.reader.audio

import android.content.Context
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import se.synenia.media.reader.R
import se.synenia.media.reader.imageloader.IssueMediaThumbnail
import unnamed.DispatchingFunction

/**
 * The audio player: a mini player that opens into the maxi player with the queue.
 */
class AudioPlayerView(context: Context) : FrameLayout(context) {
    val maxiPlayer = AudioMaxiPlayerView(context)

    var isMaximized = false
        private set

    init {
        addView(maxiPlayer)
        showMiniPlayer()
    }

    fun showMaxiPlayer() {
        isMaximized = true
        maxiPlayer.visibility = VISIBLE
    }

    fun showMiniPlayer() {
        isMaximized = false
        maxiPlayer.visibility = GONE
    }

    /** Shows the view model's queue and handles its UI events while owner is alive. */
    fun observe(viewModel: AudioPlayerViewModel, owner: LifecycleOwner) {
        maxiPlayer.onQueueItemSelected = viewModel::playSelectedQueueItem
        viewModel.uiState.observe(owner) { maxiPlayer.showQueue(it.queueItems) }
        val handler = DispatchingFunction(1, context, this)
        viewModel.observeUiEvents().observe(owner) { handler(it) }
    }

    data class AudioPlayerModel(
        val currentlyPlayingMediaId: String,
        val playerState: PlayerState,
        val title: String,
        val miniPlayerSubtitle: String,
        val maximizedStateSubtitle: MaximizedStateSubtitle,
        val timeRemaining: String,
        val imageData: ImageData?,
        val duration: Int? = null,
        val position: Int? = null,
        val statusBarColor: Int? = null,
        val queueItems: List<AudioQueueItemModel>,
        val previousItemAvailable: Boolean,
        val nextItemAvailable: Boolean
    ) {
        sealed class PlayerState {
            data class Idle(val playWhenReady: Boolean) : PlayerState()
            object Loading : PlayerState()
            object Playing : PlayerState()
            object Paused : PlayerState()
            object Error : PlayerState()

            fun isPlaying() = this == Playing

            fun isError() = this == Error
        }

        data class MaximizedStateSubtitle(val chapterName: String, val sectionName: String)

        sealed class ImageData {
            data class PrenlyImage(val thumbnail: IssueMediaThumbnail) : ImageData()
            data class ImageUrl(val url: String) : ImageData()
        }
    }

    open class AudioQueueItemModel(
        val queueId: Long,
        val mediaId: String,
        val title: String,
        val subtitle: String,
        val imageData: AudioPlayerModel.ImageData?
    )
}

/** A reset shows the mini player; a playing error is told in a toast. */
fun handleAudioPlayerUiEvent(context: Context, view: AudioPlayerView, event: AudioPlayerViewModel.AudioPlayerUiEvent) {
    when (event.getContentIfNotHandled()) {
        AudioPlayerViewModel.ResetMiniPlayerStateEvent -> view.showMiniPlayer()
        AudioPlayerViewModel.ErrorPlayingAudio -> Toast.makeText(context, R.string.audio_error_playing, Toast.LENGTH_SHORT).show()
        null -> Unit
    }
}
