package unnamed;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/**
 * Stand-in name kept so the binding lines stay as written: hands on to ViewBindings.
 */
public final class ev8 {
    private ev8() {}

    public static View O(int id, View rootView) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
