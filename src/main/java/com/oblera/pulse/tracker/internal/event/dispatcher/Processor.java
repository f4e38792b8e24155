/*
 * Drains one identity at a time from the data source. When tracking is not allowed it deletes that
 * identity's events; otherwise it splits them into batches and sends them one by one through a
 * single network task. Each successful send deletes that batch's events and starts the next batch.
 * When none remain, the listener is told and a new item is requested. A failed send writes every
 * remaining batch back with update, at most once per run.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.oblera.pulse.tracker.internal.components.DataProcessor;
import com.oblera.pulse.tracker.internal.repository.EventDao;
import com.oblera.pulse.tracker.internal.repository.Identity;
import com.oblera.pulse.tracker.internal.repository.IdentityDao;
import com.oblera.pulse.tracker.internal.utils.AssertionUtils;

import java.util.LinkedList;
import java.util.List;

class Processor extends DataProcessor<Identity> {
    private final IdentityDao identityDao;
    private final EventDao eventDao;
    private final EventLoader eventLoader;
    private final NetworkTask task;
    private final DispatchManager.Listener callback;

    /**
     * Batches still to send for the current identity, head first, and null between runs. The head
     * is the batch the task is currently sending.
     */
    private List<Batch> batches;
    /**
     * Set once a failure has written the batches back, so repeated failure callbacks in the same
     * run do not update them again. Cleared at the start of each non-empty run.
     */
    private boolean eventsSaved;

    public Processor(IdentityDao identityDao, final EventDao eventDao, EventLoader eventLoader, NetworkTaskFactory taskFactory, DispatchManager.Listener callback) {
        this.identityDao = identityDao;
        this.eventDao = eventDao;
        this.eventLoader = eventLoader;
        this.callback = callback;
        // One task is built here and reused for every batch, and its two callbacks drive the batch
        // loop.
        this.task = taskFactory.create(new NetworkTask.Callback() {
            @Override
            public void onDispatchCompleted() {
                cleanupAfterDispatch();
            }

            @Override
            public void onDispatchFailed() {
                // In case of failure the remaining events are saved back
                saveUpdatedEventsAfterFailure();
            }
        });
    }

    @Override
    public void process(Identity identity) {
        // Events of an identity without tracking consent are discarded instead of sent, and the
        // run ends at once.
        if (!identity.isTrackingAllowed()) {
            eventDao.deleteEventsForIdentity(identity.id);
            callback.onDispatchDone();
            requestNewItem();
            return;
        }
        // Copied into a LinkedList so that removing the head in cleanupAfterDispatch is cheap and
        // leaves the loader's list untouched.
        batches = new LinkedList<>(eventLoader.getBatchesForIdentity(identity));
        if (batches.isEmpty()) {
            batches = null;
            callback.onDispatchDone();
            requestNewItem();
            return;
        }
        eventsSaved = false;
        dispatchNextBatch();
    }

    private void dispatchNextBatch() {
        AssertionUtils.assertNotNull(batches);
        AssertionUtils.assertFalse("Wanted to dispatch a batch but list is empty.", batches.isEmpty());
        // The batch stays at the head while in flight and is removed only on success, so a failure
        // can still save it back.
        Batch batch = batches.get(0);
        AssertionUtils.assertFalse("Wanted to dispatch a batch but it is empty.", batch.isEmpty());

        task.start(batch);
    }

    public void cleanupAfterDispatch() {
        AssertionUtils.assertNotNull(batches);
        AssertionUtils.assertFalse("Wanted to do cleanup after dispatch but found no batches. This shouldn't happen.", batches.isEmpty());
        // With three batches, each success removes the head and starts the next one; after the
        // third the list is empty and the run ends.
        Batch batch = batches.remove(0);

        // The task was a success so the event should be deleted from the event table
        eventDao.delete(batch.getItems());

        // If there are no other batches then we should notify the dispatch manager.
        // If there are more batches then we want to start the process again by dispatching the next one.
        if (batches.isEmpty()) {
            batches = null;
            callback.onDispatchDone();
            requestNewItem();
        } else {
            dispatchNextBatch();
        }
    }

    public void saveUpdatedEventsAfterFailure() {
        if (eventsSaved)
            return;

        AssertionUtils.assertNotNull(batches);

        // Every remaining batch, including the head that failed, is updated rather than deleted,
        // so its events stay stored.
        for (Batch batch : batches) {
            eventDao.update(batch.getItems());
        }
        eventsSaved = true;
    }
}
