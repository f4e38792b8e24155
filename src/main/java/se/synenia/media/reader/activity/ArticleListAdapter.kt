/*
 * Shows a list that mixes article rows and summary label rows in a RecyclerView, each kind with
 * its own binding and view holder. getItemViewType maps an item's subtype to a ViewType constant,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back to
 * that same kind. Both typefaces are loaded once per adapter and shared by every holder. Items and
 * reader settings are replaced through setters, and only setItems can trigger a redraw, so callers
 * must notify after changing settings. Selection comes from each article's isSelected flag;
 * setSelectedItemIndex only rebinds the old and new rows.
 */
package se.synenia.media.reader.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import se.synenia.media.reader.activity.ArticleListAdapter.ItemViewHolder.ArticleViewHolder
import se.synenia.media.reader.activity.ArticleListAdapter.ItemViewHolder.SummaryViewHolder
import se.synenia.media.reader.activity.ArticleListItem.ArticleListItemArticle
import se.synenia.media.reader.activity.ArticleListItem.ArticleListItemSummary
import se.synenia.media.reader.base.ui.contract.Font
import se.synenia.media.reader.base.ui.contract.FontWeight
import se.synenia.media.reader.databinding.ItemReaderArticleListArticleBinding
import se.synenia.media.reader.databinding.ItemReaderArticleListSummaryBinding
import se.synenia.media.reader.model.DisplayMode.ColorType
import se.synenia.media.reader.model.ReaderSettingsValues
import se.synenia.media.reader.utils.ColorUtils

class ArticleListAdapter
constructor(
    context: Context
) : RecyclerView.Adapter<ArticleListAdapter.ItemViewHolder>() {

    // Holds the caller's list as given; positions passed in by RecyclerView index straight into
    // it.
    private var listItems: List<ArticleListItem> = ArrayList()
    // When null, binding leaves text and background colors as they already are on the view.
    private var readerSettingsValues: ReaderSettingsValues? = null

    // Created once here instead of per bind, then passed into every view holder.
    private val boldFont: Typeface =
        Font.LATO.getTypeface(context, FontWeight.BOLD)
    private val regularFont: Typeface =
        Font.LATO.getTypeface(context, FontWeight.REGULAR)

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val listItem = listItems[position]
        // The holder casts hold because getItemViewType and onCreateViewHolder paired this
        // position's item subtype with the matching holder class.
        when (listItem) {
            is ArticleListItemArticle -> (holder as ArticleViewHolder).bind(
                listItem as ArticleListItemArticle,
                readerSettingsValues
            )

            is ArticleListItemSummary -> (holder as SummaryViewHolder).bind(
                listItem as ArticleListItemSummary,
                readerSettingsValues
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        when (viewType) {
            ViewType.ARTICLE -> {
                // Inflated with attachToParent false because RecyclerView attaches item views
                // itself.
                val artItemBinding =
                    ItemReaderArticleListArticleBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                ArticleViewHolder(artItemBinding, boldFont, regularFont)
            }

            ViewType.SUMMARY -> {
                val sumItemBinding =
                    ItemReaderArticleListSummaryBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    )
                SummaryViewHolder(sumItemBinding, boldFont, regularFont)
            }

            else -> error("Adapter does not support this type of view")
        }

    override fun getItemCount(): Int = listItems.size


    // As a when expression without an else branch, this covers every ArticleListItem subtype; a
    // new subtype needs a ViewType constant plus branches here, in onCreateViewHolder and in
    // onBindViewHolder.
    override fun getItemViewType(position: Int): Int =
        when (listItems[position]) {
            is ArticleListItemArticle -> ViewType.ARTICLE
            is ArticleListItemSummary -> ViewType.SUMMARY
        }

    // With autoNotify false the caller must send its own notification, or RecyclerView keeps
    // showing rows from the old list.
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(listItems: List<ArticleListItem>, autoNotify: Boolean) {
        this.listItems = listItems

        if (autoNotify) {
            notifyDataSetChanged()
        }
    }

    // Sends no notification, so new colors appear only when rows are next bound.
    fun setRenderSettingsValues(renderSettingsValues: ReaderSettingsValues?) {
        readerSettingsValues = renderSettingsValues
    }

    // Does not change any isSelected flag; the items must already be updated. Moving from 3 to 5
    // rebinds rows 3 and 5, and equal indexes rebind one row twice.
    fun setSelectedItemIndex(currentIndex: Int, previousIndex: Int) {
        notifyItemChanged(previousIndex)
        notifyItemChanged(currentIndex)
    }

    object ViewType {
        const val ARTICLE = 1
        const val SUMMARY = 2
    }

    // Base class holding the binding and the shared fonts; each subclass narrows itemBinding to
    // its own generated binding type.
    sealed class ItemViewHolder(
        open val itemBinding: ViewBinding,
        var boldFont: Typeface,
        var regularFont: Typeface
    ) : RecyclerView.ViewHolder(itemBinding.root) {

        class SummaryViewHolder(
            override val itemBinding: ItemReaderArticleListSummaryBinding,
            boldFont: Typeface,
            regularFont: Typeface
        ) :
            ItemViewHolder(itemBinding, boldFont, regularFont) {
            fun bind(
                summary: ArticleListItemSummary,
                readerSettingsValues: ReaderSettingsValues?
            ) {

                itemBinding.summaryText.text = summary.label
                // Summaries always use the regular font; color changes only when settings are
                // present.
                itemBinding.summaryText.typeface = regularFont

                if (readerSettingsValues != null) {
                    itemBinding.summaryText.setTextColor(
                        readerSettingsValues.displayMode.getColor(
                            ColorType.articleListItemSectionTextColor, itemBinding.root.context
                        )
                    )
                }
            }
        }

        class ArticleViewHolder(
            override val itemBinding: ItemReaderArticleListArticleBinding,
            boldFont: Typeface,
            regularFont: Typeface
        ) : ItemViewHolder(itemBinding, boldFont, regularFont) {
            fun bind(
                article: ArticleListItemArticle,
                readerSettingsValues: ReaderSettingsValues?
            ) {
                itemBinding.articleTitle.text = article.label
                itemBinding.sectionAndPage.text = article.sectionAndPage

                val isSelected = article.isSelected

                // A selected article gets a bold title, a visible indicator and, when settings
                // exist, the accent background.
                itemBinding.articleTitle.typeface = if (isSelected) boldFont else regularFont

                itemBinding.sectionAndPage.typeface = regularFont

                adjustItemColorsToReadingOptions(readerSettingsValues, isSelected)

                itemBinding.selectionIndicator.visibility =
                    if (isSelected) View.VISIBLE else View.GONE

                // adapterPosition is read when the click happens, not at bind time, so it reflects
                // later moves, and it can be RecyclerView.NO_POSITION while an update is pending.
                itemBinding.root.setOnClickListener {
                    // With no listener on the item, clicks do nothing.
                    article.onClickListener?.onItemClicked(
                        article.id,
                        adapterPosition
                    )
                }
            }

            private fun adjustItemColorsToReadingOptions(
                readerSettingsValues: ReaderSettingsValues?,
                currentItemIsActive: Boolean
            ) {
                // With null settings none of these colors are touched, including the background
                // set on an earlier bind.
                if (readerSettingsValues != null) {
                    val context = itemBinding.root.context
                    val foregroundColor = readerSettingsValues.displayMode.getColor(
                        ColorType.foregroundColor,
                        context
                    )
                    val accentColor = readerSettingsValues.displayMode.getColor(
                        ColorType.barBackgroundColor,
                        context
                    )

                    // Unselected rows are set transparent so a recycled view does not keep the
                    // accent from a selected item.
                    itemBinding.root.setBackgroundColor(if (currentItemIsActive) accentColor else Color.TRANSPARENT)
                    itemBinding.articleTitle.setTextColor(foregroundColor)
                    itemBinding.sectionAndPage.setTextColor(
                        readerSettingsValues.displayMode.getColor(
                            ColorType.articleListItemSectionTextColor,
                            context
                        )
                    )
                    // The divider uses the foreground color with its alpha set through
                    // ColorUtils.setAlpha using 0.2f.
                    itemBinding.divider.setBackgroundColor(
                        ColorUtils.setAlpha(
                            foregroundColor,
                            0.2f
                        )
                    )
                    itemBinding.selectionIndicator.setBackgroundColor(
                        readerSettingsValues.displayMode.getColor(
                            ColorType.articleListItemSelectionIndicatorColor,
                            context
                        )
                    )
                }
            }
        }
    }

}
