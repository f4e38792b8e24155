/*
 * Loads the title list from storage and then from the server, delivering each result through
 * abstract callbacks on the main thread. run reads stored titles first and delivers them unless
 * forceOnline is set. The online request is posted to ApiRequestHandler only when run is called
 * off the main thread. The sync flag chooses between Dispatch.sync and Dispatch.async for these
 * deliveries, while errors always go to onError through Dispatch.async.
 */
package se.synenia.media.reader.job;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.titlemanager.TitleManager;
import se.synenia.media.reader.titlemanager.TitleManagerImpl;
import se.synenia.media.reader.titlemanager.model.UserTitleSelection;
import se.synenia.media.reader.utils.ConnectivityUtils;
import se.synenia.media.reader.utils.StorageUtils;
import se.synenia.prenly.domain.model.Title;
import se.synenia.prenly.domain.model.net.DataResult;
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams;

import unnamed.bs7;

public abstract class FetchTitlesJob implements Runnable {
    private static final String TAG = FetchTitlesJob.class.getSimpleName();

    /**
     * Taken from the singleton when the job is built and used to read the user's title selection.
     */
    private TitleManager titleManager = TitleManagerImpl.getInstance();

    private boolean forceOnline;
    private boolean sync;

    public enum ErrorReason {
        WRITING_TO_FILE_FAILED, FILE_NOT_FOUND
    }

    /**
     * A null Boolean is treated as false.
     */
    public FetchTitlesJob(Boolean forceOnline, boolean sync) {
        this.forceOnline = forceOnline != null ? forceOnline : false;
        this.sync = sync;
    }

    public abstract void onFetchedOffline(List<Title> titles);

    public abstract void onFetchedOnline(List<Title> titles);

    public abstract void onError(Throwable error);

    /**
     * Maps each title id, as text, to its preselected-in-archive flag. For duplicate ids, the last
     * title's flag wins.
     */
    private Map<String, Boolean> createArchiveFilterMap(List<Title> titles) {
        Map<String, Boolean> result = new HashMap<>();

        for (Title t : titles) {
            result.put(String.valueOf(t.getId()), t.getPreselectedInArchive());
        }

        return result;
    }

    private List<Title> fetchOffline() {
        try {
            String offlineData = StorageUtils.loadTitlesList();
            if (offlineData == null || offlineData.isEmpty()) {
                return new ArrayList<>();
            }
            return Title.readJsonList(offlineData);
        } catch (Exception e) {
            bs7.a();
            Dispatch.async.main(() -> onError(e));
        }

        return new ArrayList<>();
    }

    private List<Title> fetchOnline() {
        if (!ConnectivityUtils.isConnectedToInternet()) {
            return new ArrayList<>();
        }

        try {
            UserTitleSelection userTitleSelection = titleManager.getUserTitle();
            TitlesRequestParams.Builder builder = new TitlesRequestParams.Builder();

            if (userTitleSelection instanceof UserTitleSelection.SelectedTitle) {
                builder.setPreferredTitleId(((UserTitleSelection.SelectedTitle) userTitleSelection).titleId);
            }

            // blockingGet holds the calling thread until the request's result arrives.
            DataResult<List<Title>> result = TitleManagerImpl.getInstance()
                    .requestTitles(userTitleSelection).blockingGet();

            if(result.indicatesSuccess()) {
                return result.getData();
            } else {
                // On a non-success result the error goes to onError and an empty list is returned.
                // onFetchedOnline is then still called with that empty list.
                Throwable t = result.error;
                bs7.a();
                Dispatch.async.main(() -> onError(t));
            }
        } catch (Exception e) {
            bs7.a();
            Dispatch.async.main(() -> onError(e));
        }

        return new ArrayList<>();
    }

    private void runOnMain(Runnable runnable) {
        ((sync) ? Dispatch.sync : Dispatch.async).main(runnable);
    }

    @Override
    public void run() {
        final List<Title> titlesOffline = fetchOffline();
        // forceOnline suppresses only the delivery. Stored titles are still read, and a read error
        // still reaches onError.
        if (!forceOnline && titlesOffline != null && !titlesOffline.isEmpty()) {
            runOnMain(() -> onFetchedOffline(titlesOffline));
        }

        // When called on the main thread, the method ends after the offline step.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // No online fetch when called on the main thread
            return;
        }

        ApiRequestHandler.postRequest(() -> {
            final List<Title> titlesOnline = fetchOnline();
            if (titlesOnline != null) {
                runOnMain(() -> onFetchedOnline(titlesOnline));
            }
            return null;
        });
    }

    @Override
    public String toString() {
        return TAG;
    }
}
