/*
 * Sets the contract between a network operation and its manager: each run returns DONE or RETRY.
 */
package com.oblera.pulse.tracker.internal.network;

/**
 * A network operation run by a NetworkTaskManager.
 */
public interface Task {
    int DONE = 1;
    int RETRY = 2;

    /**
     * Runs the operation; RETRY keeps the task queued for a later pass.
     */
    int executeWithConnection();
}
