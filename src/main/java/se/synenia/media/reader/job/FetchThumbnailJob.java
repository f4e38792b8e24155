/*
 * Supplies a local thumbnail for a media item to a listener, downloading it when no existing or
 * generated copy is found. onRun looks for a local path. Otherwise, when online, it starts a
 * download job on a background thread, and that job's callback calls notifyThumbnailAvailable with
 * null so the path is looked up again. The default listener decodes the file into a bitmap scaled
 * to the bounds and passes it to a BitmapListener. The mStopped flag is checked at each stage, and
 * a stop or failure ends in the subclass's onFailed.
 */
package se.synenia.media.reader.job;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.utils.BitmapUtils;
import se.synenia.media.reader.utils.ConnectivityUtils;
import se.synenia.media.reader.utils.MediaThumbnailUtil;
import se.synenia.media.reader.utils.ThumbnailBitmapUtil;
import se.synenia.prenly.domain.model.IssueIdentifier;
import se.synenia.prenly.domain.model.Media;

import kotlin.Unit;
import unnamed.as7;

public abstract class FetchThumbnailJob extends Job {
    private IssueIdentifier issueIdentifier;
    private int boundsWidth;
    private final ThumbnailAvailableListener listener;

    private Media media;

    /**
     * Held so that stop() can stop a running download; it stays null until runDownloadThumbnail
     * runs.
     */
    private DownloadIssueMediaJob downloadJob = null;

    /**
     * Wraps the BitmapListener in the inner default listener, which decodes within the given
     * bounds; boundsHeight is used only there.
     */
    public FetchThumbnailJob(IssueIdentifier issueIdentifier, int boundsWidth, int boundsHeight, BitmapListener listener, Media media) {
        this.issueIdentifier = issueIdentifier;
        this.boundsWidth = boundsWidth;
        this.media = media;

        this.listener = new DefaultThumbnailAvailableListener(listener, boundsWidth, boundsHeight);
    }

    public FetchThumbnailJob(IssueIdentifier issueIdentifier, int boundsWidth, ThumbnailAvailableListener listener, Media media) {
        this.issueIdentifier = issueIdentifier;
        this.boundsWidth = boundsWidth;
        this.listener = listener;
        this.media = media;
    }

    /**
     * Any throwable from onRun ends the job without a rerun and reports the failure through
     * onFailed.
     */
    @Override
    public boolean shouldReRunOnThrowable(Throwable throwable) {
        as7.a();
        onFailed();
        return false;
    }

    private void notifyThumbnailAvailable(String path) {
        if (mStopped) {
            onFailed();
        } else {
            // A null path means the download callback fired, so the path of the now existing
            // thumbnail is looked up.
            String pathToLocalFile = path != null ? path : MediaThumbnailUtil.INSTANCE.getExistingThumbnailPath(issueIdentifier, media);
            listener.onThumbnailAvailable(pathToLocalFile);
        }
    }

    private void runDownloadThumbnail() {
        // The callback ignores the success flag. Whatever the download outcome, the path lookup
        // decides what the listener receives.
        downloadJob = MediaThumbnailUtil.INSTANCE.createDownloadJobForMediaThumbnail(issueIdentifier, media, boundsWidth, (media, success) -> {
            notifyThumbnailAvailable(null);
            return Unit.INSTANCE;
        });
        Dispatch.async.bg(downloadJob);
    }

    @Override
    public boolean onRun() {
        if (mStopped) {
            onFailed();
            return false;
        }

        // An empty string signals that no existing or generated thumbnail was found for this
        // width.
        String path = MediaThumbnailUtil.INSTANCE.findPathForExistingOrGeneratedThumbnail(issueIdentifier, media, boundsWidth);
        if (!path.isEmpty()) {
            notifyThumbnailAvailable(path);
            return true;
        }

        if (!ConnectivityUtils.isConnectedToInternet()) {
            onFailed();
            return false;
        }

        // Returns true even though the thumbnail arrives later through the download callback.
        runDownloadThumbnail();
        return true;
    }

    public abstract void onFailed();

    /**
     * Also stops the download job if one has been created.
     */
    @Override
    public void stop() {
        super.stop();
        if (downloadJob != null) {
            downloadJob.stop();
        }
    }

    public interface ThumbnailAvailableListener {
        void onThumbnailAvailable(String thumbnailPath);
    }

    public class DefaultThumbnailAvailableListener implements ThumbnailAvailableListener {
        private BitmapListener listener;

        private int boundsHeight;
        private int boundsWidth;

        public DefaultThumbnailAvailableListener(BitmapListener listener, int boundsWidth, int boundsHeight) {
            this.listener = listener;
            this.boundsWidth = boundsWidth;
            this.boundsHeight = boundsHeight;
        }

        @Override
        public void onThumbnailAvailable(String thumbnailPath) {
            // The scaling options are computed from the file at thumbnailPath before the stop
            // check.
            BitmapFactory.Options options = BitmapUtils.createScaledOptions(thumbnailPath, boundsWidth, boundsHeight);

            if (mStopped) {
                onFailed();
                return;
            }

            try {
                Bitmap bitmap = ThumbnailBitmapUtil.loadThumbnailBitmapFromLocalFile(thumbnailPath, options);

                // A second stop check after decoding recycles the bitmap that will not be
                // delivered, freeing its pixel memory.
                if (mStopped) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    onFailed();
                    return;
                }

                if (bitmap == null) {
                    onFailed();
                } else {
                    listener.onThumbnailFetched(media.getThumbnailId(), bitmap);
                }
            } catch (OutOfMemoryError e) {
                Log.getStackTraceString(e);
                as7.e(new Object[0]);
                onFailed();
            }
        }
    }

    public interface BitmapListener {
        void onThumbnailFetched(String thumbnailId, Bitmap bitmap);
    }
}
