/*
 * An abstract job that downloads a list of template files one at a time, each into
 * StorageUtils.templateFolder of its title and checksum under the template's name, through
 * DownloadIssueMediaJob.download. Subclasses decide what happens in onFailed and
 * onTemplatesFetched. Exactly one of the two runs per onRun, unless onFailed is reached through a
 * throw instead.
 */
package se.synenia.media.reader.job;

import java.io.File;
import java.io.IOException;
import java.util.List;

import se.synenia.media.reader.model.IssueProgressRecord;
import se.synenia.media.reader.utils.StorageUtils;
import se.synenia.prenly.domain.model.Issue;
import se.synenia.prenly.domain.model.IssueIdentifier;
import se.synenia.prenly.domain.model.TemplateInfo;

/**
 * Downloads each template's file into the folder of its checksum; onTemplatesFetched when all
 * arrived, onFailed at the first that did not.
 */
public abstract class DownloadTemplateMediaJob extends Job {
    private final List<TemplateMediaInfo> templates;

    public DownloadTemplateMediaJob(Issue issue, IssueIdentifier issueIdentifier, IssueProgressRecord progressRecord,
                                    List<TemplateMediaInfo> templates, boolean backgroundCall) {
        this.templates = templates;
    }

    public abstract void onFailed();

    public abstract void onTemplatesFetched();

    @Override
    public boolean onRun() throws IOException {
        // Files download in list order; those already written stay when a later one fails. An
        // empty list goes straight to onTemplatesFetched.
        for (TemplateMediaInfo template : templates) {
            TemplateInfo info = template.info;
            File folder = StorageUtils.INSTANCE.templateFolder(info.getTitleId(), info.getChecksum());
            // The stop flag is checked before each file, so a stop takes effect between downloads,
            // not in one.
            if (mStopped || !DownloadIssueMediaJob.download(info.getUrl(), new File(folder, info.getName()))) {
                onFailed();
                return false;
            }
        }
        onTemplatesFetched();
        return true;
    }

    @Override
    public boolean shouldReRunOnThrowable(Throwable throwable) {
        // A thrown error counts as a failure and is not retried.
        onFailed();
        return false;
    }

    /**
     * Wraps one TemplateInfo; its package-private field is read by onRun.
     */
    public static class TemplateMediaInfo {
        final TemplateInfo info;

        public TemplateMediaInfo(TemplateInfo info) {
            this.info = info;
        }
    }
}
