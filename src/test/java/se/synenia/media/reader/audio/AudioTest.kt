/*
 * Checks the audio path from AudioService through AudioPlayerViewModel to its UI state and on to
 * AudioPlayerView. Before each test the service is created and bound in-process, and the view
 * model comes from Koin and starts observing. Then m1, an article item, is played, and the main
 * looper is idled so that posted work runs. Media lengths come from ShadowMediaPlayer entries
 * registered for each URI. The number passed to play is the id an error notification is posted
 * under.
 */
package se.synenia.media.reader.audio

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.MediaPlayer
import android.net.Uri
import android.os.IBinder
import android.os.Looper
import androidx.lifecycle.ViewModelStore
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import se.synenia.media.audio.service.AudioService
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.ImageData
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.PlayerState
import se.synenia.media.reader.imageloader.IssueMediaThumbnail
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Media
import unnamed.ArticleAudioItem
import unnamed.AudioFetchException
import unnamed.AudioMetadata
import unnamed.AudioSource
import unnamed.PlayableAudio
import unnamed.PodcastAudioItem

@RunWith(RobolectricTestRunner::class)
class AudioTest {
    private val application = RuntimeEnvironment.getApplication()
    private val article = ArticleAudioItem("Article", 5, "i1", "img1", "Chapter 1", "Sport")
    private val episode = PodcastAudioItem("Episode", "https://images.example/e.jpg", "The Podcast")
    private lateinit var service: AudioService
    private lateinit var viewModel: AudioPlayerViewModel

    /**
     * Advances the main looper by the given seconds and runs what falls due; 0 runs only what is
     * already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun audio(mediaId: String, item: unnamed.AudioItem): PlayableAudio {
        val uri = Uri.parse("https://audio.example/$mediaId.mp3")
        // MediaInfo gives a duration of 90000 ms and no preparation delay, so the shadow player
        // can prepare this URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application, uri), ShadowMediaPlayer.MediaInfo(90_000, 0))
        // The metadata carries the media id, the item's title, a subtitle and the item itself.
        return PlayableAudio(AudioSource(uri, AudioMetadata(mediaId, item.title, "sub $mediaId", item)), null)
    }

    private val state get() = viewModel.uiState.value!!

    @Before
    fun startPlayer() {
        val intent = Intent(application, AudioService::class.java)
        val created = Robolectric.buildService(AudioService::class.java, intent).create().get()
        // Robolectric delivers the created service's own binder to bindService only after this
        // registration.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, created.onBind(intent))
        application.bindService(intent, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) { service = (binder as AudioService.LocalBinder).service }
            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        // The connection callback is posted to the main looper, so service is set only after
        // idling.
        idle()
        viewModel = GlobalContext.get().get()
        viewModel.startObservingAudioState()
        service.play(1) { audio("m1", article) }
        idle()
    }

    /**
     * Destroys the service after each test, since a new one is created before the next test.
     */
    @After
    fun stopPlayer() = service.onDestroy()

    @Test
    fun playerStateAndTimingReachTheUiState() {
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertEquals("m1", state.currentlyPlayingMediaId)
        assertEquals(PlayerState.Playing, state.playerState)
        assertEquals("Article", state.title)
        assertEquals("Chapter 1", state.miniPlayerSubtitle)
        assertEquals(AudioPlayerView.AudioPlayerModel.MaximizedStateSubtitle("Chapter 1", "Sport"), state.maximizedStateSubtitle)
        // An article item shows an issue thumbnail built from its number, its issue id and its
        // image id, as JPEG.
        assertEquals(ImageData.PrenlyImage(IssueMediaThumbnail(IssueIdentifier(5, "i1"), Media("img1", "image/jpeg", 0L))), state.imageData)
        // The first play also sends ResetMiniPlayerStateEvent, and getContentIfNotHandled consumes
        // it.
        assertEquals(AudioPlayerViewModel.ResetMiniPlayerStateEvent, viewModel.observeUiEvents().value!!.getContentIfNotHandled())

        idle(2)
        assertEquals(2, state.position)
        assertEquals(90, state.duration)
        // The media is 90 s long and playback is 2 s in, so 88 s remain, shown as 01:28.
        assertEquals("01:28", state.timeRemaining)

        service.play(2) { audio("m2", episode) }
        idle()
        assertEquals("The Podcast", state.miniPlayerSubtitle)
        assertEquals(ImageData.ImageUrl("https://images.example/e.jpg"), state.imageData)
        assertEquals(listOf("m1", "m2"), state.queueItems.map { it.mediaId })
        // m2 is last in the queue, so only the previous item is available.
        assertTrue(state.previousItemAvailable && !state.nextItemAvailable)

        // Clearing the store calls onCleared. After that, a pause no longer reaches the state,
        // which stays Playing.
        ViewModelStore().apply { put("audio", viewModel) }.clear()
        service.pause()
        assertEquals(PlayerState.Playing, state.playerState)
    }

    @Test
    fun controlsReachThePlayerThroughTheStateHolder() {
        service.play(2) { audio("m2", episode) }
        idle()
        // The control button toggles between pause and play.
        viewModel.controlButtonClicked()
        assertEquals(PlayerState.Paused, state.playerState)
        viewModel.controlButtonClicked()
        assertEquals(PlayerState.Playing, state.playerState)

        viewModel.userChangedPosition(30)
        assertEquals(30, state.position)
        viewModel.skipForwardClicked()
        // Each skip moves 15 seconds, from 30 to 45 and back.
        assertEquals(45, state.position)
        viewModel.skipBackClicked()
        assertEquals(30, state.position)

        viewModel.onSkipToPreviousClicked()
        // Loading is set at once, and the new item arrives only after idling.
        assertEquals(PlayerState.Loading, state.playerState)
        idle()
        assertEquals("m1", state.currentlyPlayingMediaId)
        viewModel.onSkipToNextClicked()
        idle()
        assertEquals("m2", state.currentlyPlayingMediaId)
        viewModel.onSkipToNextClicked()
        idle()
        // Skipping next from the last item keeps m2 playing.
        assertEquals(PlayerState.Playing, state.playerState)
        viewModel.playSelectedQueueItem(state.queueItems[0].queueId)
        idle()
        assertEquals("m1", state.currentlyPlayingMediaId)
        // Removing m2 by its queue id leaves only m1.
        viewModel.queueItemRemoved(state.queueItems[1].queueId)
        assertEquals(1, state.queueItems.size)
        service.play(3) { audio("m3", episode) }
        idle()
        viewModel.queueCleared()
        // Clearing the queue keeps only the current item, m3.
        assertEquals(listOf("m3"), state.queueItems.map { it.mediaId })
        viewModel.closeAudioButtonClicked()
        assertEquals(PlayerState.Idle(playWhenReady = false), state.playerState)
        viewModel.controlButtonClicked()
        idle()
        // After close, the control button does not restart playback.
        assertEquals(PlayerState.Idle(playWhenReady = false), state.playerState)
    }

    @Test
    fun playRequestsThatFetchNothingOrFailAreHandled() {
        service.play(4) { null }
        idle()
        // A fetch that returns null adds nothing to the queue.
        assertEquals(1, state.queueItems.size)
        service.play(5) { throw AudioFetchException("gone") }
        idle()
        assertEquals(PlayerState.Error, state.playerState)
        // mediaPlayer is private, so reflection reads it to show that playback stopped.
        assertFalse((AudioService::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(service) as MediaPlayer).isPlaying)
        // The error notification goes under the id that was passed to play.
        assertNotNull(shadowOf(application.getSystemService(NotificationManager::class.java)).getNotification(5))
        assertEquals(AudioPlayerViewModel.ErrorPlayingAudio, viewModel.observeUiEvents().value!!.getContentIfNotHandled())
    }

    @Test
    fun queueRowClicksPlayTheirItemAndUiEventsReachTheView() {
        service.play(2) { audio("m2", episode) }
        idle()
        val activity = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val view = AudioPlayerView(activity)
        view.observe(viewModel, activity)
        view.showMaxiPlayer()
        // The first child of the maxi player plays m1, and as the next check shows, the maxi
        // player then closes.
        view.maxiPlayer.getChildAt(0).performClick()
        idle()
        assertEquals("m1", state.currentlyPlayingMediaId)
        assertFalse(view.isMaximized)

        service.play(6) { throw AudioFetchException("gone") }
        idle()
        // A failed fetch while the view observes shows the error as a toast.
        assertEquals("The audio could not be played.", ShadowToast.getTextOfLatestToast())
    }
}
