package se.synenia.media.reader.activity

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.synenia.media.reader.audio.AudioPlayerView.AudioQueueItemModel

/** The player's queue, a row per item showing its title; a tap gives the row's position. */
class AudioQueueAdapter : RecyclerView.Adapter<AudioQueueAdapter.ViewHolder>() {
    var items: List<AudioQueueItemModel> = emptyList()
    var onItemClicked: ((Int) -> Unit)? = null

    class ViewHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(parent.context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = items[position].title
        holder.title.setOnClickListener { onItemClicked?.invoke(position) }
    }

    override fun getItemCount() = items.size
}
