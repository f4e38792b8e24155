/*
 * Computes retry delays for network tasks from the number of failed passes.
 */
package com.oblera.pulse.tracker.internal.network;

import java.util.Random;

/**
 * Exponential backoff: no wait before a first try, then the base delay, doubled after each further
 * failed pass up to 1024 times the base, plus up to one base delay of jitter when a Random is given.
 */
public class BackoffStrategy {
    private static final int MAX_DOUBLINGS = 10;

    private final long baseDelayMs;
    private final Random random;

    private BackoffStrategy(long baseDelayMs, Random random) {
        this.baseDelayMs = baseDelayMs;
        this.random = random;
    }

    public static BackoffStrategy create(long baseDelayMs, Random random) {
        return new BackoffStrategy(baseDelayMs, random);
    }

    public long getBackoffDelay(int failedAttemptCount) {
        if (failedAttemptCount <= 0) {
            return 0;
        }
        // With a 1000 ms base, 1 failure waits 1000 ms, 2 failures wait 2000 ms, and 11 or more
        // wait 1000 << 10 = 1024000 ms.
        long delay = baseDelayMs << Math.min(failedAttemptCount - 1, MAX_DOUBLINGS);
        // nextDouble is always below 1, so the jitter stays under one base delay.
        return random == null ? delay : delay + (long) (random.nextDouble() * baseDelayMs);
    }
}
