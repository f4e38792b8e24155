package androidx.constraintlayout.utils.widget;

import android.content.Context;
import android.view.View;

import unnamed.RoundedOutlineProvider;

/**
 * Stand-in for ConstraintLayout's MotionLabel, whose library needs compiled resources this build
 * cannot make: a view with rounded corners, by a fixed radius or a percent of its shorter side.
 */
public class MotionLabel extends View {
    public float mRound = Float.NaN;
    public float mRoundPercent = 0;

    public MotionLabel(Context context) {
        super(context);
    }

    /**
     * Clips even at 0; ConstraintLayout's MotionLabel stops clipping then.
     */
    public void setRoundPercent(float round) {
        mRoundPercent = round;
        setOutlineProvider(new RoundedOutlineProvider(this, 0));
        setClipToOutline(true);
    }

    public void setRound(float round) {
        mRound = round;
        setOutlineProvider(new RoundedOutlineProvider(this, 1));
        setClipToOutline(true);
    }
}
