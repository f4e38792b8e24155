/*
 * Checks ArticleListAdapter inside a RecyclerView that the test measures and lays out itself.
 * Article and summary rows bind their texts, and the selected article shows its indicator and a
 * different title typeface. A row click reports the article's id and position. Night colours apply
 * only to an adapter given render settings. setItems and setSelectedItemIndex notify only the
 * changes they are asked for.
 */
package se.synenia.media.reader.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.ArticleListItem.ArticleListItemArticle
import se.synenia.media.reader.activity.ArticleListItem.ArticleListItemSummary
import se.synenia.media.reader.model.DisplayMode
import se.synenia.media.reader.model.ReaderSettingsValues

@RunWith(RobolectricTestRunner::class)
class ArticleListTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each article's click callback appends its id and position here.
     */
    private val clicks = mutableListOf<Pair<String, Int>>()
    private val adapter = ArticleListAdapter(context)
    private val list = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        // Inside apply, a plain adapter would mean the RecyclerView's own property, so the test's
        // adapter is named through its outer this.
        adapter = this@ArticleListTest.adapter
    }

    /**
     * Articles sit at positions 0 and 2 with a summary between them. An article is selected when
     * selected equals its position, so 1 selects none.
     */
    private fun items(selected: Int) = listOf(
        ArticleListItemArticle("a1", "Front page", "News, page 1", selected == 0) { id, position -> clicks.add(id to position) },
        ArticleListItemSummary("3 more articles"),
        ArticleListItemArticle("a2", "Weather", "News, page 2", selected == 2) { id, position -> clicks.add(id to position) }
    )

    /** Lays the list out as a screen would, so that it binds its rows. */
    private fun show() {
        // An exact size of 800 by 2000 pixels holds all three rows, so every row is bound and each
        // child index matches its adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 2000)
    }

    private fun row(position: Int): View = list.getChildAt(position)!!
    private fun view(position: Int, id: Int): View = row(position).findViewById(id)!!
    private fun text(position: Int, id: Int) = view(position, id) as TextView
    /**
     * Fails with a cast error unless the background is a ColorDrawable.
     */
    private fun background(view: View) = (view.background as ColorDrawable).color

    @Test
    fun rowsShowArticlesAndSummariesAndReportClicks() {
        adapter.setItems(items(selected = 0), true)
        show()
        assertEquals(3, list.childCount)
        assertEquals("Front page", text(0, R.id.articleTitle).text.toString())
        assertEquals("News, page 1", text(0, R.id.sectionAndPage).text.toString())
        assertEquals("3 more articles", text(1, R.id.summaryText).text.toString())
        assertEquals(View.VISIBLE, view(0, R.id.selectionIndicator).visibility)
        assertEquals(View.GONE, view(2, R.id.selectionIndicator).visibility)
        // The selected title uses a different typeface from the unselected ones, which share
        // theirs with the section text.
        assertNotSame(text(0, R.id.articleTitle).typeface, text(2, R.id.articleTitle).typeface)
        assertSame(text(2, R.id.articleTitle).typeface, text(2, R.id.sectionAndPage).typeface)

        // Clicking the whole row, not one of its child views, triggers the callback.
        row(2).performClick()
        assertEquals(listOf("a2" to 2), clicks)
    }

    @Test
    fun displayModeColoursTheRowsOnlyWhenSettingsAreSet() {
        adapter.setItems(items(selected = 0), true)
        show()
        // The colour before any render settings, kept for the comparison at the end.
        val defaultColor = text(2, R.id.articleTitle).currentTextColor

        adapter.setRenderSettingsValues(ReaderSettingsValues(DisplayMode.NIGHT))
        // The items are set again with notify and laid out, so the rows bind with the night
        // colours.
        adapter.setItems(items(selected = 0), true)
        show()
        val foreground = context.getColor(R.color.night_foreground)
        // Only the selected row gets the bar background; the others are transparent.
        assertEquals(context.getColor(R.color.night_bar_background), background(row(0)))
        assertEquals(Color.TRANSPARENT, background(row(2)))
        assertEquals(foreground, text(2, R.id.articleTitle).currentTextColor)
        assertEquals(context.getColor(R.color.night_article_list_section_text), text(2, R.id.sectionAndPage).currentTextColor)
        assertEquals(context.getColor(R.color.night_article_list_section_text), text(1, R.id.summaryText).currentTextColor)
        // The divider is the foreground colour at alpha 51 of 255, about one fifth.
        assertEquals(Color.argb(51, Color.red(foreground), Color.green(foreground), Color.blue(foreground)),
            background(view(2, R.id.divider)))
        assertEquals(context.getColor(R.color.night_article_list_selection_indicator), background(view(0, R.id.selectionIndicator)))

        val plain = ArticleListAdapter(context)
        list.adapter = plain
        plain.setItems(items(selected = 0), true)
        show()
        // A fresh adapter without settings keeps the default colour, so the settings belong to
        // each adapter.
        assertEquals(defaultColor, text(2, R.id.articleTitle).currentTextColor)
    }

    @Test
    fun itemsAndSelectionNotifyAsAsked() {
        val changes = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes.add("all") }
            // Both overloads are caught, so a row change is recorded whichever one the adapter
            // triggers.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { changes.add("row $positionStart") }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { changes.add("row $positionStart") }
        })
        adapter.setItems(items(selected = 0), false)
        // Without notify, setItems reports nothing.
        assertEquals(emptyList<String>(), changes)
        adapter.setItems(items(selected = 2), true)
        adapter.setSelectedItemIndex(2, 0)
        // setItems with notify reports one full change, and setSelectedItemIndex(2, 0) reports
        // rows 0 and 2, row 0 first.
        assertEquals(listOf("all", "row 0", "row 2"), changes)
        // Position 1 holds the summary.
        assertEquals(ArticleListAdapter.ViewType.SUMMARY, adapter.getItemViewType(1))
    }
}
