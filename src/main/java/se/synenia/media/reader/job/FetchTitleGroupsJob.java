/*
 * Loads title groups from local storage, the server or both, as chosen by Mode, and reports each
 * result through abstract callbacks. run posts one request to ApiRequestHandler. Inside it the
 * offline read runs first, and in tryOfflineElseOnline a non-empty offline result switches mode to
 * offlineOnly, so the online fetch is skipped. Results are delivered on a background thread
 * through Dispatch, while offline read errors go to onError on the main thread.
 */
package se.synenia.media.reader.job;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.utils.ConnectivityUtils;
import se.synenia.media.reader.utils.RepositoryFactory;
import se.synenia.media.reader.utils.StorageUtils;
import se.synenia.media.reader.utils.TitleGroupUtil;
import se.synenia.prenly.domain.model.Title;
import se.synenia.prenly.domain.model.TitleGroup;
import se.synenia.prenly.domain.model.net.DataResult;

import unnamed.bs7;

public abstract class FetchTitleGroupsJob implements Runnable {
    private static final String TAG = FetchTitleGroupsJob.class.getSimpleName();

    private List<Title> titles;
    private Mode mode;

    /**
     * Both all and tryOfflineElseOnline read storage first. all always continues online, while
     * tryOfflineElseOnline goes online only when storage gave nothing. onlineOnly skips storage
     * entirely.
     */
    public enum Mode {
        onlineOnly, offlineOnly, tryOfflineElseOnline, all
    }

    public FetchTitleGroupsJob(List<Title> titles, Mode mode) {
        this.titles = titles;
        this.mode = mode;
    }

    @Override
    public void run() {
        ApiRequestHandler.postRequest(() -> {
            if (mode != Mode.onlineOnly) {
                final List<TitleGroup> groupsOffline = fetchGroupsOffline(titles);
                if (groupsOffline != null && !groupsOffline.isEmpty()) {
                    if (mode == Mode.tryOfflineElseOnline) {
                        // The field itself is changed, so a later run() on the same instance
                        // behaves as offlineOnly.
                        mode = Mode.offlineOnly;
                    }
                    // An empty offline result is not delivered at all.
                    Dispatch.async.bg(() -> onFetchedOffline(groupsOffline));
                }
            }

            if (mode != Mode.offlineOnly) {
                final List<TitleGroup> groupsOnline = fetchGroupsOnline(titles);
                // No connection or a failed request yields an empty list, which is still delivered
                // to onFetchedOnline.
                if (groupsOnline != null) {
                    Dispatch.async.bg(() -> {
                        onFetchedOnline(groupsOnline);
                    });
                }
            }

            return null;
        });
    }

    private List<TitleGroup> fetchGroupsOffline(List<Title> titles) {
        List<TitleGroup> result = new ArrayList<>();

        try {
            String offlineTitleGroups = StorageUtils.loadTitleGroupList();

            if (offlineTitleGroups == null || offlineTitleGroups.isEmpty()) {
                return result;
            }

            // A null titles list selects the reader that builds groups without matching them to
            // titles.
            if (titles == null) {
                result = TitleGroupUtil.INSTANCE.readJsonListWithoutTitles(offlineTitleGroups);
            } else {
                result = TitleGroupUtil.INSTANCE.readJsonList(offlineTitleGroups, titles);
            }
        } catch (Exception e) {
            Log.e(TAG, "Title group file not found: " + e.getMessage(), e);
            Dispatch.async.main(() -> onError(e));
        }

        return result;
    }

    private List<TitleGroup> fetchGroupsOnline(List<Title> titles) {
        List<TitleGroup> result = new ArrayList<>();

        if (!ConnectivityUtils.isConnectedToInternet()) {
            return new ArrayList<>();
        }

        DataResult<List<TitleGroup>> groupResult = RepositoryFactory.INSTANCE.obtainRepo().requestTitleGroups(titles);

        if (groupResult.indicatesSuccess()) {
            result = groupResult.getData();
        } else {
            bs7.a();
        }

        return result;
    }

    public abstract void onFetchedOffline(List<TitleGroup> groups);

    public abstract void onFetchedOnline(List<TitleGroup> groups);

    public abstract void onError(Throwable error);

    @Override
    public String toString() {
        return TAG;
    }
}
