/*
 * The stop flag set by stop is read by subclasses in onRun and by run before each retry.
 */
package se.synenia.media.reader.job;

/**
 * A unit of background work. run() calls onRun() and, when it throws, runs it again for as long as
 * shouldReRunOnThrowable asks for it and the job is not stopped.
 */
public abstract class Job implements Runnable {
    /**
     * volatile so a stop from another thread is seen by the thread running the job.
     */
    protected volatile boolean mStopped;

    public void stop() {
        mStopped = true;
    }

    /**
     * The work; returns whether it got under way.
     */
    public abstract boolean onRun() throws Throwable;

    public abstract boolean shouldReRunOnThrowable(Throwable throwable);

    @Override
    public void run() {
        while (true) {
            try {
                // onRun's return value is ignored; any normal return ends run.
                onRun();
                return;
            } catch (Throwable throwable) {
                // A retry starts at once on the same thread, with no delay.
                if (mStopped || !shouldReRunOnThrowable(throwable)) {
                    return;
                }
            }
        }
    }
}
