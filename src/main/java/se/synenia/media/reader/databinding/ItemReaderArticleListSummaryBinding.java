/*
 * Holds the views of the item_reader_article_list_summary layout, a FrameLayout whose one required
 * child is the summaryText TextView. inflate builds the layout and passes its root to bind, which
 * checks for that child before building the binding.
 */
package se.synenia.media.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import se.synenia.media.reader.R;

public final class ItemReaderArticleListSummaryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView summaryText;

  private ItemReaderArticleListSummaryBinding(@NonNull FrameLayout rootView, @NonNull TextView summaryText) {
    this.rootView = rootView;
    this.summaryText = summaryText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReaderArticleListSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards, so bind gets the layout's own root; attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_reader_article_list_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReaderArticleListSummaryBinding bind(@NonNull View rootView) {
    int id = R.id.summaryText;
    TextView summaryText = ViewBindings.findChildViewById(rootView, id);
    // A layout without summaryText fails here with the child's resource name in the message.
    if (summaryText == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a FrameLayout, or the cast throws.
    return new ItemReaderArticleListSummaryBinding((FrameLayout) rootView, summaryText);
  }
}
