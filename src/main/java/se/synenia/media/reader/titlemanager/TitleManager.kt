/*
 * Reads the user's chosen title from private shared preferences and fetches the title list from
 * the API. getUserTitle gives NoSelection while the key is absent. requestTitles returns a Single
 * that builds the request parameters and calls a new repository only when subscribed, and again on
 * each subscription, so the work runs on whatever scheduler the subscriber chooses.
 */
package se.synenia.media.reader.titlemanager

import android.content.Context
import io.reactivex.rxjava3.core.Single
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.net.DataResult
import se.synenia.prenly.domain.model.net.jsonrpc.TitlesRequestParams

/**
 * What callers see of the title handling; TitleManagerImpl is the implementation.
 */
interface TitleManager {
    fun getUserTitle(): UserTitleSelection

    fun requestTitles(selection: UserTitleSelection): Single<DataResult<List<Title>>>
}

/** The user's title choice is kept in the "title_selection" preferences as selected_title_id. */
class TitleManagerImpl private constructor() : TitleManager {

    override fun getUserTitle(): UserTitleSelection {
        val preferences = SyneniaReaderApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return if (preferences.contains(SELECTED_TITLE_ID)) {
            // The default 0 is never returned, since the key was checked first.
            UserTitleSelection.SelectedTitle(preferences.getInt(SELECTED_TITLE_ID, 0))
        } else {
            UserTitleSelection.NoSelection
        }
    }

    /** The titles from the API, the selected one asked for first. */
    override fun requestTitles(selection: UserTitleSelection): Single<DataResult<List<Title>>> = Single.fromCallable {
        val params = TitlesRequestParams.Builder()
        // The preferred title is sent only when a title was chosen.
        if (selection is UserTitleSelection.SelectedTitle) params.setPreferredTitleId(selection.titleId)
        RepositoryFactory.obtainRepo().requestTitles(params.build())
    }

    companion object {
        /**
         * Public, so other code can read and write the same preferences.
         */
        const val PREFERENCES = "title_selection"
        const val SELECTED_TITLE_ID = "selected_title_id"
        /**
         * The single instance getInstance returns.
         */
        private val instance = TitleManagerImpl()

        @JvmStatic
        fun getInstance(): TitleManager = instance
    }
}
