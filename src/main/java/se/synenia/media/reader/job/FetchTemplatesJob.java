/*
 * Fetches template metadata for an issue and then downloads the media of templates that are new,
 * changed or missing on disk. onRun calls updateTemplates, which merges the server list with the
 * stored list through getUpdatedInfoList and saves the result. It then marks template info as
 * fetched and either reports success at once when nothing needs downloading or runs a
 * DownloadTemplateMediaJob, whose callbacks lead to the fail strategy or the success strategy.
 * Template data is marked fetched only after its media download finishes, or when there is nothing
 * to download.
 */
package se.synenia.media.reader.job;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import se.synenia.media.reader.database.TemplateInfoDataSource;
import se.synenia.media.reader.issuemanager.PrenlyIssueManager;
import se.synenia.media.reader.model.IssueProgressRecord;
import se.synenia.media.reader.utils.ConnectivityUtils;
import se.synenia.media.reader.utils.StorageUtils;
import se.synenia.prenly.domain.model.Issue;
import se.synenia.prenly.domain.model.TemplateInfo;
import se.synenia.prenly.domain.model.net.DataResult;

import unnamed.as7;

public class FetchTemplatesJob extends IssueJob {
    private static final String TAG = FetchTemplatesJob.class.getSimpleName();

    private final Issue mIssue;
    private final IssueProgressRecord mProgressRecord;
    private final SuccessStrategy<Object> mSuccessStrategy;
    private final boolean mBackgroundCall;

    /**
     * The issue's identifier goes to IssueJob, which keeps it with mRestart and mFailStrategy for
     * failure marking and events.
     */
    public FetchTemplatesJob(Issue mIssue, IssueProgressRecord mProgressRecord, Runnable mRestart, SuccessStrategy<Object> mSuccessStrategy, FailStrategy mFailStrategy, boolean backgroundCall) {
        super(mIssue.getIdentifier(), mRestart, mFailStrategy);
        this.mIssue = mIssue;
        this.mProgressRecord = mProgressRecord;
        this.mSuccessStrategy = mSuccessStrategy;
        this.mBackgroundCall = backgroundCall;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean onRun() throws Throwable {
        List<TemplateInfo> downloadedTemplateInfo = updateTemplates(mIssue);

        // Template info is marked fetched before the empty check, so it is set on both paths,
        // including when there is no connection.
        mProgressRecord.setTemplateInfoFetched(mIssueIdentifier);

        // An empty list covers several cases, all treated as success: no connection, a request
        // that threw or did not succeed, and every downloaded template being current and already
        // on disk.
        if (downloadedTemplateInfo.isEmpty()) {
            mProgressRecord.setTemplateDataFetched(mIssueIdentifier);
            mSuccessStrategy.invoke(null);
            return true;
        } else if (mStopped) {
            throw new InterruptedException("FetchIssueJob interrupted.");
        }

        List<DownloadTemplateMediaJob.TemplateMediaInfo> list = new ArrayList<>(downloadedTemplateInfo.size());
        for (TemplateInfo info : downloadedTemplateInfo) {
            list.add(new DownloadTemplateMediaJob.TemplateMediaInfo(info));
        }

        // The media job is started with a direct run() call on the current thread. Its failure
        // goes through doFail(-1), which marks the issue's request as failed and invokes the fail
        // strategy. Its success marks template data fetched before invoking the success strategy.
        new DownloadTemplateMediaJob(mIssue, mIssueIdentifier, mProgressRecord, list, mBackgroundCall) {
            @Override
            public void onFailed() {
                FetchTemplatesJob.this.doFail(-1);
            }

            @Override
            public void onTemplatesFetched() {
                FetchTemplatesJob.this.mProgressRecord.setTemplateDataFetched(FetchTemplatesJob.this.mIssueIdentifier);
                FetchTemplatesJob.this.mSuccessStrategy.invoke(null);
            }
        }.run();

        return true;
    }

    @Override
    public String toString() {
        return TAG + ": " + mIssueIdentifier;
    }

    /**
     * With no connection this returns before reading stored info or sending a request. A thrown
     * request leaves downloadedInfo as the empty list, and a non-success response makes it null.
     * Both cases produce an empty combined list, which is still passed to
     * addTemplateInfoCollection.
     */
    private List<TemplateInfo> updateTemplates(Issue issue) {
        Set<String> templateNames = issue.getAllTemplateNames();

        if (!ConnectivityUtils.isConnectedToInternet()) {
          return new ArrayList<>();
        }

        List<TemplateInfo> existingInfo = TemplateInfoDataSource.getTemplateInfoList(issue.getTitleId());

        List<TemplateInfo> downloadedInfo = new ArrayList<>();
        try {
            downloadedInfo = downloadTemplateInfo(templateNames);
        } catch (Exception e) {
            as7.c(new Object[0]);
        }

        List<TemplateInfo> combinedInfo = getUpdatedInfoList(existingInfo, downloadedInfo);

        TemplateInfoDataSource.addTemplateInfoCollection(combinedInfo);

        return combinedInfo;
    }

    private List<TemplateInfo> downloadTemplateInfo(Set<String> templateNames) {
        List<String> list = new ArrayList<>(templateNames);

        DataResult<List<TemplateInfo>> response = PrenlyIssueManager.getInstance().requestTemplateInfo(mIssueIdentifier, list, mBackgroundCall);

        if (response.indicatesSuccess()) {
            return response.getData();
        } else {
            return null;
        }
    }

    /**
     * Keeps each downloaded template that matches no stored one by equals, is newer than its
     * stored match (then flagged with setHasNewVersion), or is not yet on disk for its title id
     * and checksum. Example: stored lastModified T1, server T2 after T1, so the template is
     * flagged and kept. If the server value is also T1 and the file exists, it is skipped.
     */
    private List<TemplateInfo> getUpdatedInfoList(List<TemplateInfo> existingInfo, List<TemplateInfo> downloadedInfo) {
        if (downloadedInfo == null) {
            return new ArrayList<>();
        }
        List<TemplateInfo> result = new ArrayList<>();

        for (TemplateInfo info : downloadedInfo) {
            if (existingInfo.contains(info)) {
                TemplateInfo existingInfoElement = existingInfo.get(existingInfo.indexOf(info));
                // Check version, download new version if found
                if (existingInfoElement.getLastModified().isBefore(info.getLastModified())) {
                    info.setHasNewVersion(true);
                } else {
                    if (StorageUtils.isTemplateDownloaded(info.getTitleId(), info.getChecksum())) {
                        continue;
                    }
                }
            }
            result.add(info);
        }

        return result;
    }
}
