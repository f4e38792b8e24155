/*
 * Turns the playback and timing streams of PlayerStateHolder into one AudioPlayerModel held in
 * LiveData, plus one-off side effects for the player view. startObservingAudioState subscribes to
 * both streams. Each playback update rebuilds the model from the current playback details and
 * queue, keeping position, duration, remaining time and status bar color from the previous model.
 * Timing updates only patch those timing fields. User actions forward commands to
 * PlayerStateHolder and often update the model at once, so the UI reacts before the next stream
 * update arrives; both subscriptions are disposed in onCleared.
 */
package se.synenia.media.reader.audio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.koin.android.annotation.KoinViewModel

import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.MaximizedStateSubtitle
import se.synenia.media.reader.audio.AudioPlayerView.AudioQueueItemModel
import se.synenia.media.reader.audio.PlayerStateHolder.QueueItemId
import se.synenia.media.reader.base.generic.extension.formatMillisShort
import se.synenia.media.reader.imageloader.IssueMediaThumbnail
import se.synenia.media.reader.utils.UiOneTimeEvent
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Media

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import unnamed.ArticleAudioItem
import unnamed.AudioItem
import unnamed.PlaybackState
import unnamed.PodcastAudioItem
import unnamed.bs7

@KoinViewModel
class AudioPlayerViewModel: ViewModel() {

    /**
     * The queue starts as the identity sentinel rather than an empty list, so the first real queue
     * can be told apart from a later change in queue size.
     */
    private val mutableUiState = MutableLiveData(
        AudioPlayerModel(
            currentlyPlayingMediaId = "",
            playerState = AudioPlayerModel.PlayerState.Idle(playWhenReady = false),
            "",
            "",
            MaximizedStateSubtitle("", ""),
            timeRemaining = "",
            null,
            queueItems = UNINITIALIZED_QUEUE_LIST,
            previousItemAvailable = false,
            nextItemAvailable = false,
        )
    )
    val uiState: LiveData<AudioPlayerModel>
        get() = mutableUiState

    private val uiEvents = MutableLiveData<AudioPlayerUiEvent>()
    fun observeUiEvents(): LiveData<AudioPlayerUiEvent> = uiEvents

    fun startObservingAudioState() {
        // Any earlier subscription is disposed first, so calling this again replaces the observers
        // instead of stacking duplicates that would each write the model.
        audioUpdatesSubscription?.dispose()
        audioUpdatesSubscription = PlayerStateHolder.playerState
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({ updatedState ->
                val playbackDetails = updatedState.playbackDetails
                val updatedQueue = updatedState.queue

                val currentModel = mutableUiState.value
                // Computed from the previous model, so it must run before mutableUiState is
                // overwritten below.
                val shouldDisplayPlayerAfterQueueChange =
                    shouldDisplayPlayerAfterQueueChange(playbackDetails, currentModel, updatedQueue)

                // May fire at most one side event per update, and does so before the new model is
                // published.
                resetPlayerUiToDisplayMiniPlayerIfNeeded(
                    playbackDetails,
                    currentModel?.playerState?.isPlaying() == true,
                    currentModel?.currentlyPlayingMediaId.orEmpty(),
                    shouldDisplayPlayerAfterQueueChange,
                    currentModel?.playerState?.isError() == true
                )

                // Timing fields and status bar color come from the timing stream and the view, not
                // from playback details, so they are carried over from the previous model;
                // remaining time falls back to 00:00 when there is no previous model.
                val updatedModel = AudioPlayerModel(
                    currentlyPlayingMediaId = playbackDetails.mediaId,
                    playerState = playbackDetails.toPlayerState(shouldDisplayPlayerAfterQueueChange),
                    getTitle(playbackDetails),
                    playbackDetails.miniPlayerSubtitle(),
                    playbackDetails.maxPlayerSubtitle(),
                    timeRemaining = currentModel?.timeRemaining ?: DEFAULT_FORMATTED_DURATION,
                    playbackDetails.audioItem.createThumbnailDataObject(),
                    duration = currentModel?.duration,
                    position = currentModel?.position,
                    statusBarColor = currentModel?.statusBarColor,
                    queueItems = updatedQueue.toViewQueueItems(),
                    previousItemAvailable = updatedState.previousItemAvailable,
                    nextItemAvailable = updatedState.nextItemAvailable
                )

                mutableUiState.value = updatedModel
                // Kept so controlButtonClicked can choose between pause and resume without reading
                // the UI model, whose player state may already be Loading.
                lastPlaybackState = playbackDetails
            }, {
                bs7.f()
            })

        playbackTimingDetailsSubscription?.dispose()
        playbackTimingDetailsSubscription = PlayerStateHolder.playerTimingUpdates
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({ timing ->

                val currentUiState = mutableUiState.value ?: return@subscribe

                // Only the timing fields change; position and duration are converted to seconds
                // for the seek bar, and the remaining time is formatted as text.
                mutableUiState.value = currentUiState.copy(
                    position = timing.position.toSecondsInt(),
                    duration = timing.duration.toSecondsInt(),
                    timeRemaining = timing.remaining.formatMillisShort()
                )

            }, {
                bs7.f()
            })
    }

    private var lastPlaybackState: PlaybackDetails? = null
    private var audioUpdatesSubscription: Disposable? = null
    private var playbackTimingDetailsSubscription: Disposable? = null

    /**
     * The model shows Loading at once; if no playback update has arrived yet, no command is sent
     * and the Loading state stays until an update replaces it.
     */
    fun controlButtonClicked() {
        sendModelWithLoadingState()

        lastPlaybackState?.let {
            if (it.isPlaying()) {
                PlayerStateHolder.pause()
            } else {
                PlayerStateHolder.resume()
            }
        }
    }

    fun closeAudioButtonClicked() {
        PlayerStateHolder.close()
    }

    fun userChangedPosition(newPosition: Int) {
        // The view reports positions in seconds, while the player seeks in milliseconds.
        PlayerStateHolder.seekTo(newPosition.toMillisLong())
        mutableUiState.value = mutableUiState.value?.copy(
            position = newPosition
        )
    }

    fun statusBarColorChanged(color: Int) {
        mutableUiState.value = mutableUiState.value?.copy(statusBarColor = color)
    }

    fun onSkipToNextClicked() {
        sendModelWithLoadingState()
        PlayerStateHolder.nextItem()
    }

    fun onSkipToPreviousClicked() {
        sendModelWithLoadingState()
        PlayerStateHolder.previousItem()
    }

    fun skipForwardClicked() {
        PlayerStateHolder.seekBy(AUDIO_SKIP_MS)
        // Seeks by 15000 ms and moves the shown position by the same amount in seconds; the shown
        // value is only an estimate until the next timing update replaces it.
        mutableUiState.value = mutableUiState.value?.copy(
            position = mutableUiState.value?.position?.plus(AUDIO_SKIP_MS.toSecondsInt())
        )
    }

    fun skipBackClicked() {
        PlayerStateHolder.seekBy(-AUDIO_SKIP_MS)
        // Same as skipping forward, using the negated skip length.
        mutableUiState.value = mutableUiState.value?.copy(
            position = mutableUiState.value?.position?.plus((-AUDIO_SKIP_MS).toSecondsInt())
        )
    }

    fun playSelectedQueueItem(queueItemId: Long) {
        PlayerStateHolder.playSelectedQueueItem(QueueItemId(queueItemId))
    }

    fun queueItemRemoved(queueItemId: Long) {
        PlayerStateHolder.removeItemFromQueue(QueueItemId(queueItemId))
    }

    fun queueCleared() {
        PlayerStateHolder.clearQueue()
    }

    private fun resetPlayerUiToDisplayMiniPlayerIfNeeded(
        playbackDetails: PlaybackDetails,
        isCurrentlyPlaying: Boolean?,
        currentlyPlayingMediaId: String,
        shouldDisplayPlayerAfterQueueChange: Boolean,
        isCurrentlyInError: Boolean,
    ) {
        // Checks run in order and the first match wins. Playback reaching Playing while the model
        // was not playing, or with a different media id, resets the mini player; an Error only
        // raises an event on entering that state, so repeated error updates stay silent; otherwise
        // a queue change alone resets it.
        if (playbackDetails.state == PlaybackState.Playing &&
            (isCurrentlyPlaying == false ||
                    currentlyPlayingMediaId != playbackDetails.mediaId)
        ) {
            uiEvents.value = AudioPlayerUiEvent(ResetMiniPlayerStateEvent)
            return
        } else if (playbackDetails.state == PlaybackState.Error && !isCurrentlyInError) {
            uiEvents.value = AudioPlayerUiEvent(ErrorPlayingAudio)
            return
        } else if (shouldDisplayPlayerAfterQueueChange) {
            uiEvents.value = AudioPlayerUiEvent(ResetMiniPlayerStateEvent)
            return
        }
    }

    /**
     * Only the player state changes; the rest of the model is kept until the next playback update.
     */
    private fun sendModelWithLoadingState() {
        mutableUiState.value = mutableUiState.value?.copy(
            playerState = AudioPlayerModel.PlayerState.Loading
        )
    }

    private fun PlaybackDetails.miniPlayerSubtitle(): String =
        when (audioItem) {
            is ArticleAudioItem -> audioItem.chapterName
            is PodcastAudioItem -> audioItem.podcastName
            // An update with no audio item gives an empty subtitle.
            null -> ""
        }

    private fun PlaybackDetails.maxPlayerSubtitle(): MaximizedStateSubtitle =
        when (audioItem) {
            is ArticleAudioItem -> MaximizedStateSubtitle(
                chapterName = audioItem.chapterName,
                sectionName = audioItem.sectionName ?: ""
            )
            is PodcastAudioItem -> MaximizedStateSubtitle(
                chapterName = "",
                sectionName = audioItem.podcastName
            )
            else -> MaximizedStateSubtitle("", "")
        }

    private fun getTitle(playbackDetails: PlaybackDetails): String {
        return playbackDetails.audioItem?.title ?: ""
    }

    override fun onCleared() {
        super.onCleared()
        audioUpdatesSubscription?.dispose()
        playbackTimingDetailsSubscription?.dispose()
    }

    companion object {
        /**
         * Skip length in milliseconds, used both for seeking and, converted to seconds, for the
         * estimated position.
         */
        private const val AUDIO_SKIP_MS = 15_000L

        // Sentinel for a queue that has not been received yet; compared by identity.
        private val UNINITIALIZED_QUEUE_LIST: List<AudioQueueItemModel> = ArrayList()
        private const val DEFAULT_FORMATTED_DURATION = "00:00"

        /**
         * True only when a model exists and the new queue is not empty. While the model queue is
         * still the sentinel, any state except Closed counts; after that only a size change
         * counts. For example, a model queue of 3 items and a new queue of 4 gives true, while 3
         * and 3 gives false even if the items differ.
         */
        private fun shouldDisplayPlayerAfterQueueChange(
            playbackDetails: PlaybackDetails,
            currentModel: AudioPlayerModel?,
            queueItems: List<AudioQueueItem>
        ): Boolean {
            return currentModel != null
                    && queueItems.isNotEmpty()
                    && if (currentModel.queueItems.isUninitialized()) {
                        playbackDetails.state != PlaybackState.Closed
                    } else {
                        currentModel.queueItems.size != queueItems.size
                    }
        }

        private fun List<AudioQueueItem>.toViewQueueItems(): List<AudioQueueItemModel> {
            // When the incoming list is the sentinel object itself, that same object is returned,
            // so isUninitialized keeps working on the result.
            if (this.isUninitialized()) {
                return UNINITIALIZED_QUEUE_LIST
            }

            return map {
                AudioQueueItemModel(
                    queueId = it.queueId,
                    mediaId = it.mediaId,
                    title = it.title,
                    subtitle = it.subtitle,
                    imageData = it.audioItem.createThumbnailDataObject()
                )
            }
        }

        /**
         * Articles get an issue image built from the title, issue and image media ids, with a JPEG
         * type and zero size; podcasts get a URL image only when imageUrl is present; any other
         * case, null included, gives no image.
         */
        private fun AudioItem?.createThumbnailDataObject(): AudioPlayerModel.ImageData? =
            when (this) {
                is ArticleAudioItem -> let {
                    AudioPlayerModel.ImageData.PrenlyImage(
                        IssueMediaThumbnail(
                            issueIdentifier = IssueIdentifier(it.titleId, it.issueId),
                            media = Media(
                                id = it.imageMediaId,
                                mediaType = "image/jpeg",
                                size = 0L
                            )
                        )
                    )
                }
                is PodcastAudioItem -> imageUrl?.let { AudioPlayerModel.ImageData.ImageUrl(it) }
                else -> null
            }

        /**
         * Uses reference identity, so a new empty list, or one equal to the sentinel, does not
         * count as uninitialized.
         */
        fun List<AudioQueueItemModel>.isUninitialized(): Boolean =
            this === UNINITIALIZED_QUEUE_LIST
    }

    /**
     * Wraps a side effect so the view can observe it through observeUiEvents separately from the
     * model.
     */
    data class AudioPlayerUiEvent(val sideEffect: AudioPlayerSideEffect): UiOneTimeEvent<AudioPlayerSideEffect>(sideEffect)

    sealed interface AudioPlayerSideEffect

    data object ResetMiniPlayerStateEvent: AudioPlayerSideEffect

    data object ErrorPlayingAudio: AudioPlayerSideEffect
}
