package se.synenia.media.reader.audio

import android.content.Context
import android.widget.LinearLayout
import se.synenia.media.reader.activity.AudioQueueAdapter
import se.synenia.media.reader.audio.AudioPlayerView.AudioQueueItemModel
import unnamed.DispatchingFunction

/** The opened player, listing its queue a row each; a tapped row goes to onQueueItemSelected. */
class AudioMaxiPlayerView(context: Context) : LinearLayout(context) {
    val queueAdapter = AudioQueueAdapter()
    var onQueueItemSelected: ((Long) -> Unit)? = null

    init {
        orientation = VERTICAL
        @Suppress("UNCHECKED_CAST")
        queueAdapter.onItemClicked = DispatchingFunction(0, queueAdapter, this) as (Int) -> Unit
    }

    /** Shows the items through the queue adapter. */
    fun showQueue(items: List<AudioQueueItemModel>) {
        queueAdapter.items = items
        removeAllViews()
        for (position in items.indices) {
            val holder = queueAdapter.createViewHolder(this, 0)
            queueAdapter.bindViewHolder(holder, position)
            addView(holder.itemView)
        }
    }

    companion object {
        fun onQueueItemClicked(adapter: AudioQueueAdapter, view: AudioMaxiPlayerView, position: Int) {
            view.onQueueItemSelected?.invoke(adapter.items[position].queueId)
        }
    }
}
