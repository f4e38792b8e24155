/*
 * Plain holders for playback requests: an AudioSource pairs a Uri with its metadata, a
 * PlayableAudio adds an optional Bundle, and AudioFetchException carries a message and an optional
 * cause.
 */
package unnamed

import android.net.Uri
import android.os.Bundle

/** What to play: where from and what it is. */
class AudioSource(private val uri: Uri, private val metadata: AudioMetadata) {
    fun uri() = uri

    fun metadata() = metadata
}

class AudioMetadata(val mediaId: String, val title: String, val subtitle: String, val audioItem: AudioItem?)

/** extra may hold AudioService.EXTRA_START_POSITION_MS. */
class PlayableAudio(val source: AudioSource, val extra: Bundle?)

class AudioFetchException(message: String, cause: Throwable? = null) : Exception(message, cause)
