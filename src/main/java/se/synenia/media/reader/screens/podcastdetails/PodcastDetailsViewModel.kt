/*
 * Keeps a podcast's episode list in LiveData and fills in one episode's audio address when it
 * arrives. requestEpisode hands the EpisodeSource a DispatchingFunction built from the item and
 * this view model as the result callback; onEpisodeResult then swaps every listed episode with
 * that id for a copy holding the address.
 */
package se.synenia.media.reader.screens.podcastdetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import unnamed.DispatchingFunction

/**
 * audioUrl stays null until an address is filled in.
 */
data class PodcastEpisodeItem(val id: String, val title: String, val audioUrl: String? = null)

/** Where an episode's audio address comes from; onResult gets it. */
fun interface EpisodeSource {
    fun fetch(item: PodcastEpisodeItem, onResult: (String) -> Any?)
}

/** A podcast's episodes; an episode's audio address is filled in when it arrives. */
class PodcastDetailsViewModel(private val source: EpisodeSource) : ViewModel() {
    /**
     * Starts with an empty list, so the value is never null at first.
     */
    private val mutableEpisodes = MutableLiveData<List<PodcastEpisodeItem>>(emptyList())
    val episodes: LiveData<List<PodcastEpisodeItem>> get() = mutableEpisodes

    fun showEpisodes(items: List<PodcastEpisodeItem>) {
        // LiveData's value setter must be called on the main thread.
        mutableEpisodes.value = items
    }

    fun requestEpisode(item: PodcastEpisodeItem) = source.fetch(item, DispatchingFunction(5, item, this))

    companion object {
        fun onEpisodeResult(item: PodcastEpisodeItem, viewModel: PodcastDetailsViewModel, audioUrl: String) {
            // A new list replaces the old, so observers see the change; an id no longer listed,
            // e.g. after showEpisodes replaced the list, changes nothing.
            viewModel.mutableEpisodes.value = viewModel.episodes.value.orEmpty().map { if (it.id == item.id) it.copy(audioUrl = audioUrl) else it }
        }
    }
}
