/*
 * Holds the replica screen's state: Loading until pages arrive, then Loaded with the issue, page
 * count and current page. goToPage clamps the page while loaded and, while loading, keeps it as
 * requestedPage. onPagesLoaded applies that request to the first load and clears it after every
 * load. reduceLoadedState keeps the current or requested page when the same issue reloads and
 * takes a different issue's state unchanged.
 */
package se.synenia.media.reader.replica.screens.state

import se.synenia.prenly.domain.model.IssueIdentifier
import unnamed.DispatchingFunction

/** The replica (page) reader's screen. */
sealed class ReplicaScreenState {
    /**
     * The state before any pages have loaded.
     */
    object Loading : ReplicaScreenState()

    data class Loaded(val issueIdentifier: IssueIdentifier, val pageCount: Int, val currentPage: Int) : ReplicaScreenState()
}

/**
 * Keeps the screen state as pages load: reloading the same issue keeps the page shown, or the one
 * the user asked for meanwhile.
 */
class ReplicaScreenActionProcessorImpl {
    /**
     * Only goToPage and onPagesLoaded change it.
     */
    var state: ReplicaScreenState = ReplicaScreenState.Loading
        private set
    /**
     * Set only while not yet loaded and cleared after each load.
     */
    private var requestedPage: Int? = null

    fun goToPage(page: Int) {
        val current = state
        // E.g. with pageCount 10, goToPage(12) shows page 9 and goToPage(-1) page 0; with
        // pageCount 0 the range 0..-1 is empty and coerceIn throws.
        if (current is ReplicaScreenState.Loaded) state = current.copy(currentPage = page.coerceIn(0, current.pageCount - 1)) else requestedPage = page
    }

    fun onPagesLoaded(loaded: ReplicaScreenState.Loaded) {
        val current = state
        // When already loaded, the new state is what DispatchingFunction returns for loaded, cast
        // to ReplicaScreenState; on the first load the requested page, else loaded's own page, is
        // clamped into range.
        state = if (current is ReplicaScreenState.Loaded) DispatchingFunction(4, this, current)(loaded) as ReplicaScreenState else loaded.copy(
            currentPage = (requestedPage ?: loaded.currentPage).coerceIn(0, loaded.pageCount - 1))
        // Cleared on both paths, so a request applies to one load only.
        requestedPage = null
    }

    companion object {
        fun reduceLoadedState(processor: ReplicaScreenActionProcessorImpl, previous: ReplicaScreenState.Loaded, loaded: ReplicaScreenState.Loaded): ReplicaScreenState.Loaded =
            if (previous.issueIdentifier != loaded.issueIdentifier) {
                loaded
            } else {
                // E.g. previous page 7 and a reload of 5 pages with no request gives page 4.
                loaded.copy(currentPage = (processor.requestedPage ?: previous.currentPage).coerceIn(0, loaded.pageCount - 1))
            }
    }
}
