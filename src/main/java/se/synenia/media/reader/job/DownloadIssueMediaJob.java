/*
 * A job that fetches one media file through the shared HTTP client of IssueRepository and reports
 * through the callback whether that media arrived. When download throws, Job.run calls
 * shouldReRunOnThrowable, which reports failure and asks for no retry. The static download is
 * shared with DownloadTemplateMediaJob.
 */
package se.synenia.media.reader.job;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import okhttp3.Request;
import okhttp3.Response;
import se.synenia.prenly.domain.model.Media;
import unnamed.IssueRepository;

/**
 * Downloads one media file of an issue to its file, then tells the callback whether it worked.
 */
public class DownloadIssueMediaJob extends Job {
    private final Media media;
    private final String url;
    private final File target;
    private final Function2<Media, Boolean, Unit> callback;

    public DownloadIssueMediaJob(Media media, String url, File target, Function2<Media, Boolean, Unit> callback) {
        this.media = media;
        this.url = url;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public boolean onRun() throws IOException {
        // A job stopped before it runs skips the download and reports failure.
        boolean success = !mStopped && download(url, target);
        callback.invoke(media, success);
        return success;
    }

    @Override
    public boolean shouldReRunOnThrowable(Throwable throwable) {
        callback.invoke(media, false);
        return false;
    }

    /**
     * Writes the body through a temporary file, so a failed download leaves no partial file.
     */
    static boolean download(String url, File target) throws IOException {
        // try-with-resources closes the response and its body on every return and on exceptions.
        try (Response response = IssueRepository.httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status gives false without writing anything.
            if (!response.isSuccessful()) {
                return false;
            }
            // The body goes first to a file named like the target plus ".part", in the same
            // folder, so a target exists only when a complete body was written and renamed.
            File partial = new File(target.getPath() + ".part");
            // Creates the target's folders when missing; the result is not checked, and a failed
            // write then throws.
            target.getParentFile().mkdirs();
            kotlin.io.FilesKt.writeBytes(partial, response.body().bytes());
            // The rename's result is the download's result.
            return partial.renameTo(target);
        }
    }
}
