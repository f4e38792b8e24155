package se.synenia.media.reader.job;

import java.io.IOException;

import se.synenia.media.reader.activity.SyneniaReaderApplication;
import se.synenia.media.reader.base.R;
import se.synenia.media.reader.database.IssueInfoCache;
import se.synenia.media.reader.event.AccessDeniedEvent;
import se.synenia.media.reader.event.ApiTokenNotValidEvent;
import se.synenia.media.reader.event.SubscriptionRequiredEvent;
import se.synenia.media.reader.event.TrialPeriodExpiredEvent;
import se.synenia.media.reader.thread.EventBus;
import se.synenia.prenly.domain.model.HttpError;
import se.synenia.prenly.domain.model.IssueIdentifier;

import unnamed.as7;
import unnamed.bs7;

/**
 * Base for jobs tied to one issue that turns failures into events, a failed-request mark in the
 * issue info cache and a call to the fail strategy. shouldReRunOnThrowable maps the throwable's
 * type to an event or an error code and then calls doFail. Subclasses also call doFail directly. A
 * rerun is never requested.
 */
public abstract class IssueJob extends Job {
    protected final IssueIdentifier mIssueIdentifier;
    private final Runnable mRestart;
    private final FailStrategy mFailStrategy;

    public IssueJob(IssueIdentifier issueIdentifier, final Runnable mRestart, FailStrategy failStrategy) {
        this.mIssueIdentifier = issueIdentifier;
        this.mRestart = mRestart;
        this.mFailStrategy = failStrategy;
    }

    /**
     * An InterruptedException returns early, without marking the cache or calling the fail
     * strategy. Access, trial, subscription and token errors post events carrying mRestart so a
     * receiver can restart the job; all of these except the access-denied one are sticky. Only
     * ServerUnreachableError changes the code, to 31414, and every other case passes -1.
     */
    @Override
    public boolean shouldReRunOnThrowable(Throwable throwable) {
        bs7.a();
        if (throwable instanceof InterruptedException) {
            return false;
        }

        int errorCode = -1;
        SyneniaReaderApplication.getInstance().getString(R.string.toastmsg_request_failed);
        if (throwable instanceof IOException) {
            as7.f(new Object[0]);
        } else if (throwable instanceof HttpError.AccessDeniedError || throwable instanceof HttpError.ValidationFailedError) {
            EventBus.getDefault().post(new AccessDeniedEvent(mIssueIdentifier, throwable.getMessage(), mRestart));
        } else if (throwable instanceof HttpError.TrialPeriodExpired) {
            EventBus.getDefault().postSticky(new TrialPeriodExpiredEvent(mIssueIdentifier, throwable.getMessage(), mRestart));
        } else if (throwable instanceof HttpError.SubscriptionRequired) {
            EventBus.getDefault().postSticky(new SubscriptionRequiredEvent(mIssueIdentifier, throwable.getMessage(), mRestart));
        } else if (throwable instanceof HttpError.InvalidAuthTokenError) {
            EventBus.getDefault().postSticky(new ApiTokenNotValidEvent(mIssueIdentifier, mRestart));
        } else if (throwable instanceof HttpError.ServerUnreachableError) {
            errorCode = 31414;
        }

        IssueInfoCache.getWriter(mIssueIdentifier).setFailedRequest(true).commit();

        doFail(errorCode);

        return false;
    }

    /**
     * The finally block makes the fail strategy run even if writing the failed-request flag
     * throws.
     */
    public void doFail(final int errorCode) {
        try {
            IssueInfoCache.getWriter(mIssueIdentifier).setFailedRequest(true).commit();
        } finally {
            mFailStrategy.invoke(errorCode);
        }
    }

    public abstract String getTag();

    @Override
    public String toString() {
        return getTag() + " " + mIssueIdentifier.toString();
    }
}
