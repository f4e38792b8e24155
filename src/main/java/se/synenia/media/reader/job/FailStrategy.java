/*
 * A single-method callback a job runs with an error code when it fails.
 */
package se.synenia.media.reader.job;

/** What a job does when it fails; -1, or 31414 when the server is unreachable. */
public interface FailStrategy {
    void invoke(int errorCode);
}
