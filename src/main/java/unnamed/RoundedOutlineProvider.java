package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.constraintlayout.utils.widget.MotionLabel;

/**
 * A {@link ViewOutlineProvider} that shapes a {@link MotionLabel} as a rounded rectangle, with the corner
 * radius taken either from the label's round percent or from its fixed round value.
 */
public final class RoundedOutlineProvider extends ViewOutlineProvider {
    /**
 * 0 - radius from the round percent, any other value - fixed round radius.
 */
    public final int kind;
    /**
 * The label whose outline is provided.
 */
    public final MotionLabel label;

    /**
 * @param motionLabel the label whose outline is provided
 * @param kind 0 - radius from the round percent, any other value - fixed round radius
 */
    public RoundedOutlineProvider(MotionLabel motionLabel, int kind) {
        super();
        this.kind = kind;
        this.label = motionLabel;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        MotionLabel label = this.label;
        switch(this.kind){
            case 0:
            {
                // Size is read on every call, so the outline follows the label's current bounds.
                int labelsWidth = label.getWidth();
                int labelsHeight = label.getHeight();
                // The radius is half the shorter side scaled by the percent. A 200x100 label at
                // 0.5 gets 100 * 0.5 / 2 = 25 px, and a percent of 1 rounds the short ends fully.
                outline.setRoundRect(0, 0, labelsWidth, labelsHeight, Math.min(labelsWidth, labelsHeight) * label.mRoundPercent / 2.0F);
                return;
            }

            default:
                // The fixed radius is used as is, whatever the label's size.
                outline.setRoundRect(0, 0, label.getWidth(), label.getHeight(), label.mRound);
        }
    }
}
