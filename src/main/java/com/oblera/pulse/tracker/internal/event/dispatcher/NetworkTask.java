/*
 * Sends one batch per task through the NetworkTaskManager queue. start() stores the batch and
 * enqueues the task. Each run re-reads the stored events, posts what remains and tells the
 * callback the outcome. The same task, with its trimmed batch, is reused on each retry.
 */
package com.oblera.pulse.tracker.internal.event.dispatcher;

import com.oblera.pulse.tracker.internal.network.NetworkTaskManager;
import com.oblera.pulse.tracker.internal.network.Task;
import com.oblera.pulse.tracker.internal.repository.Configuration;
import com.oblera.pulse.tracker.internal.repository.ConfigurationDao;
import com.oblera.pulse.tracker.internal.repository.Event;
import com.oblera.pulse.tracker.internal.repository.EventDao;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a batch, as a JSON array of its events, to the data collector of the stored configuration.
 * Only the batch's events that are still stored are sent, and with none left the task is done.
 * A failure, or no collector known yet, leaves the task queued for a retry.
 */
class NetworkTask implements Task {
    interface Callback {
        void onDispatchCompleted();

        void onDispatchFailed();
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final NetworkTaskManager networkTaskManager;
    private final OkHttpClient client;
    private final ConfigurationDao configurationDao;
    private final EventDao eventDao;
    private final Callback callback;
    /**
     * Set by start(), which must come before any run. keepStoredEvents trims the list inside it in
     * place.
     */
    private Batch batch;

    NetworkTask(NetworkTaskManager networkTaskManager, OkHttpClient client, ConfigurationDao configurationDao, EventDao eventDao, Callback callback) {
        this.networkTaskManager = networkTaskManager;
        this.client = client;
        this.configurationDao = configurationDao;
        this.eventDao = eventDao;
        this.callback = callback;
    }

    public void start(Batch batch) {
        this.batch = batch;
        networkTaskManager.enqueue(this);
    }

    @Override
    public int executeWithConnection() {
        keepStoredEvents();
        // An empty batch counts as completed, so a batch whose events were all deleted finishes
        // without any request.
        if (batch.isEmpty() || send()) {
            callback.onDispatchCompleted();
            return DONE;
        }
        callback.onDispatchFailed();
        return RETRY;
    }

    /** Drops the events deleted since the batch was loaded, as when advertising consent is withdrawn. */
    private void keepStoredEvents() {
        Set<Long> stored = new HashSet<>();
        // All of a batch's events belong to the identity of its first event, because EventLoader
        // builds batches per identity. Stored rows are matched to batch items by event id.
        for (Event event : eventDao.getEventsForIdentity(batch.getItems().get(0).identity)) {
            stored.add(event.id);
        }
        batch.getItems().removeIf(event -> !stored.contains(event.id));
    }

    private boolean send() {
        Configuration configuration = configurationDao.get();
        if (configuration == null || configuration.dataCollector == null) {
            return false;
        }
        // Joins the event bodies, already filled with identifiers by EventLoader, into one JSON
        // array. Bodies A and B give the request body [A,B].
        StringBuilder body = new StringBuilder("[");
        for (Event event : batch.getItems()) {
            if (body.length() > 1) {
                body.append(',');
            }
            body.append(event.body);
        }
        body.append(']');
        Request request = new Request.Builder()
                .url(configuration.dataCollector)
                .post(RequestBody.create(body.toString(), JSON))
                .build();
        // Any 2xx status counts as success, and try-with-resources closes the response. An I/O
        // failure counts as a failed pass.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
