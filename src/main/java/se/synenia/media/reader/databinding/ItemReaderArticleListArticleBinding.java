/*
 * Holds direct references to the views of the item_reader_article_list_article layout: a
 * LinearLayout with the article title, the section-and-page text, a divider and a selection
 * indicator. inflate builds the layout and hands its root to bind. bind looks up each child by id
 * in a fixed order and builds the binding only when all four are found. A missing view ends in a
 * NullPointerException naming that view's resource.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.synenia.media.reader.R;

public final class ItemReaderArticleListArticleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView articleTitle;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView sectionAndPage;

  @NonNull
  public final View selectionIndicator;

  private ItemReaderArticleListArticleBinding(@NonNull LinearLayout rootView, @NonNull TextView articleTitle,
      @NonNull View divider, @NonNull TextView sectionAndPage, @NonNull View selectionIndicator) {
    this.rootView = rootView;
    this.articleTitle = articleTitle;
    this.divider = divider;
    this.sectionAndPage = sectionAndPage;
    this.selectionIndicator = selectionIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReaderArticleListArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand afterwards, so bind always gets
    // the inflated root itself; with attachToParent true, parent must not be null or addView
    // throws.
    View root = inflater.inflate(R.layout.item_reader_article_list_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReaderArticleListArticleBinding bind(@NonNull View rootView) {
    // id holds the last id looked up, so after a break out of the block it names the view that was
    // not found.
    int id;
    missingId: {
      id = R.id.articleTitle;
      TextView articleTitle = ViewBindings.findChildViewById(rootView, id);
      if (articleTitle == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.sectionAndPage;
      TextView sectionAndPage = ViewBindings.findChildViewById(rootView, id);
      if (sectionAndPage == null) {
        break missingId;
      }

      id = R.id.selectionIndicator;
      View selectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (selectionIndicator == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type makes this cast throw
      // ClassCastException.
      return new ItemReaderArticleListArticleBinding((LinearLayout) rootView, articleTitle, divider,
          sectionAndPage, selectionIndicator);
    }
    // getResourceName turns the numeric id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
