/*
 * Starts the audio service in the foreground, then runs the suspending lookup and plays the
 * result's URI with its metadata. A null result plays nothing, and an AudioFetchException goes to
 * the error handler with the request code.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import se.synenia.media.audio.service.AudioService

class PlayAudioCoroutine(
    val service: AudioService,
    val block: suspend () -> PlayableAudio?,
    val requestCode: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        service.startForegroundServiceIfNeeded()
        try {
            block()?.let { audio ->
                val source = audio.source
                service.playFromUri(source.uri(), source.metadata(), audio.extra)
            }
        } catch (e: AudioFetchException) {
            service.handleErrorGettingAudioToPlay(e, requestCode)
        }
    }
}
