/*
 * Checks getBackoffDelay: zero with no failures, otherwise the base delay doubled for each further
 * failure and capped from the eleventh failure on. When a Random is passed, it adds jitter below
 * one base delay.
 */
package com.oblera.pulse.tracker.internal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Random;

public class BackoffStrategyTest {

    @Test
    public void delayDoublesAfterEachFailedPassUpToACap() {
        BackoffStrategy strategy = BackoffStrategy.create(1000, null);
        assertEquals(0, strategy.getBackoffDelay(0));
        assertEquals(1000, strategy.getBackoffDelay(1));
        assertEquals(2000, strategy.getBackoffDelay(2));
        // Eleven failures give 1000 × 2^10 = 1024000; forty failures stay at that cap.
        assertEquals(1024000, strategy.getBackoffDelay(11));
        assertEquals(1024000, strategy.getBackoffDelay(40));
    }

    @Test
    public void jitterAddsLessThanOneBaseDelay() {
        BackoffStrategy strategy = BackoffStrategy.create(1000, new Random(7));
        for (int i = 0; i < 50; i++) {
            // Two failures give 2000, and the seeded jitter keeps each delay below 3000.
            long delay = strategy.getBackoffDelay(2);
            assertTrue(delay >= 2000 && delay < 3000);
        }
    }
}
