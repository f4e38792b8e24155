package com.oblera.pulse.tracker.internal.network;

import android.content.Context;

import com.oblera.pulse.tracker.internal.threads.HandlerWrapper;

import java.util.LinkedList;
import java.util.List;

/**
 * Queues network tasks and runs them in order on the business thread. A pass that leaves tasks
 * behind is retried after a delay computed from the number of consecutive failed passes.
 */
public abstract class NetworkTaskManager {

    private final Context appContext;
    private final HandlerWrapper businessThreadHandler;
    private final BackoffStrategy backoffStrategy;

    private final Runnable resetStateRunnable;

    private final Runnable executeTasksRunnable;
    private final List<Task> enqueuedTasks;
    private int failedAttemptCount;

    public NetworkTaskManager(Context appContext, HandlerWrapper businessThreadHandler,
                              BackoffStrategy backoffStrategy) {
        this.appContext = appContext;
        this.businessThreadHandler = businessThreadHandler;
        this.backoffStrategy = backoffStrategy;
        resetStateRunnable = new Runnable() {
            @Override
            public void run() {
                resetState();
            }
        };
        executeTasksRunnable = new Runnable() {
            @Override
            public void run() {
                executeTasks();
            }
        };
        enqueuedTasks = new LinkedList<>();
        failedAttemptCount = 0;
    }

    private void executeTasksAfterDelay() {
        // The count is 0 after any successful task, so only consecutive failed passes raise it.
        long delayMs = backoffStrategy.getBackoffDelay(failedAttemptCount);
        businessThreadHandler.postDelayed(executeTasksRunnable, delayMs);
    }

    /**
     * Called when a new connection is available; resets the backoff state on the business thread.
     */
    public void postConnectionAvailable() {
        // Posted so the reset happens on the business thread, where the tasks also run.
        businessThreadHandler.post(resetStateRunnable);
    }

    /**
     * Adds a task. If it is the only enqueued task, execution is scheduled after the backoff
     * delay (see {@link BackoffStrategy#getBackoffDelay(int)}).
     */
    public void enqueue(Task task) {
        enqueuedTasks.add(task);
        // Only the first task schedules a run. Later tasks join the pass that is already
        // scheduled.
        if (enqueuedTasks.size() == 1) {
            executeTasksAfterDelay();
        }
    }

    /**
     * Executes the enqueued network tasks in order. If a task has to be retried, the remaining
     * tasks are executed again after a further delay (according to BackoffStrategy) (see
     * {@link Task#executeWithConnection()} and {@link #rescheduleAfterFailure()}).
     */
    public void executeTasks() {
        // Cancels a pending scheduled run, so a direct call does not lead to a second pass.
        businessThreadHandler.removeCallbacks(executeTasksRunnable);
        while (!enqueuedTasks.isEmpty()) {
            Task task = enqueuedTasks.get(0);
            // The task to retry stays at the head of the queue, so order is kept on the next pass.
            if (task.executeWithConnection() == 2) {
                // The task has to be retried later; stop here and reschedule.
                break;
            }
            enqueuedTasks.remove(task);
            // At least one successful task -> we start with a new backoff at next error.
            failedAttemptCount = 0;
        }

        if (enqueuedTasks.isEmpty()) {
            failedAttemptCount = 0;
        } else {
            // Example: two tasks succeed and the third returns 2. The count is reset to 0 twice,
            // becomes 1, and the next run waits getBackoffDelay(1).
            ++failedAttemptCount;
            rescheduleAfterFailure();
        }
    }

    public final void init() {
        observeNetwork(appContext);
    }

    public abstract void observeNetwork(Context appContext);

    public void retryNetworkOperations() {
        resetState();
    }

    public void rescheduleAfterFailure() {
        executeTasksAfterDelay();
    }

    public void resetState() {
        // Restarts the backoff from zero. If tasks remain, they run again after
        // getBackoffDelay(0).
        businessThreadHandler.removeCallbacks(executeTasksRunnable);
        failedAttemptCount = 0;
        if (!enqueuedTasks.isEmpty()) {
            executeTasksAfterDelay();
        }
    }
}
