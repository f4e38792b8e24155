/*
 * Finds or makes an issue media's thumbnail at the paths StorageUtils gives. An existing thumbnail
 * file is returned as is. Otherwise the downloaded media file is scaled to the asked width, its
 * aspect ratio kept, and saved as PNG at the thumbnail path. A download job that fetches the
 * thumbnail from the server is the other way to fill that path.
 */
package se.synenia.media.reader.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import se.synenia.media.reader.job.DownloadIssueMediaJob
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Media

object MediaThumbnailUtil {
    /**
     * Null when no thumbnail file exists.
     */
    fun getExistingThumbnailPath(issueIdentifier: IssueIdentifier, media: Media): String? =
        StorageUtils.thumbnailFile(issueIdentifier, media).takeIf { it.exists() }?.path

    /**
     * The stored thumbnail, else one made from the downloaded media file at the given width, else "".
     */
    fun findPathForExistingOrGeneratedThumbnail(issueIdentifier: IssueIdentifier, media: Media, width: Int): String {
        getExistingThumbnailPath(issueIdentifier, media)?.let { return it }
        val mediaFile = StorageUtils.mediaFile(issueIdentifier, media)
        // No media file, or one BitmapFactory cannot decode, gives "".
        val image = mediaFile.takeIf { it.exists() }?.let { BitmapFactory.decodeFile(it.path) } ?: return ""
        // E.g. 1200x800 at width 300 gives height 800*300/1200 = 200; maxOf keeps very wide images
        // at least 1 pixel high.
        val thumbnail = Bitmap.createScaledBitmap(image, width, maxOf(1, image.height * width / image.width), true)
        // Creates the thumbnails folder before writing.
        val file = StorageUtils.thumbnailFile(issueIdentifier, media).apply { parentFile!!.mkdirs() }
        // PNG is lossless, so 100 does not affect it; use closes the stream.
        file.outputStream().use { thumbnail.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /** A job that downloads the media's thumbnail at the given width from the reader API. */
    fun createDownloadJobForMediaThumbnail(
        issueIdentifier: IssueIdentifier,
        media: Media,
        width: Int,
        callback: (Media, Boolean) -> Unit
    ) = DownloadIssueMediaJob(
        media,
        RepositoryFactory.obtainRepo().mediaUrl(issueIdentifier, media.thumbnailId) + "?width=$width",
        StorageUtils.thumbnailFile(issueIdentifier, media),
        callback
    )
}
