package se.synenia.media.reader.activity

/** A row of the article list: an article, or a summary line. */
sealed class ArticleListItem {
    fun interface OnItemClickListener {
        fun onItemClicked(articleId: String, position: Int)
    }

    class ArticleListItemArticle(
        val id: String,
        val label: String,
        val sectionAndPage: String,
        val isSelected: Boolean,
        val onClickListener: OnItemClickListener?
    ) : ArticleListItem()

    class ArticleListItemSummary(val label: String) : ArticleListItem()
}
