/*
 * A single-method callback that takes a job's result.
 */
package se.synenia.media.reader.job;

/** What a job does with its result when it succeeds. */
public interface SuccessStrategy<T> {
    void invoke(T result);
}
