/*
 * Extends LinearLayout; AppCompat's extends ViewGroup.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for AppCompat's LinearLayoutCompat, whose library needs compiled resources this build
 * cannot make: a plain linear layout.
 */
public class LinearLayoutCompat extends LinearLayout {
    public LinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
