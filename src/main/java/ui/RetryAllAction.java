/*
 * Animator update listener shared by the animated views, chosen by kind: it stores the animated
 * value as LoadingDotsView.phase (0), ProgressBarView.fraction (1), PulseDotView.phase (2) or
 * ToggleSwitchView.progress (3), then redraws the view.
 */
package ui;

import android.animation.ValueAnimator;
import android.view.View;

public final class RetryAllAction implements ValueAnimator.AnimatorUpdateListener {
    public final View view;
    public final int kind;

    public RetryAllAction(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        switch (kind) {
            case 0:
                ((LoadingDotsView) view).phase = value;
                break;
            case 1:
                ((ProgressBarView) view).fraction = value;
                break;
            case 2:
                ((PulseDotView) view).phase = value;
                break;
            default:
                ((ToggleSwitchView) view).progress = value;
                break;
        }
        view.invalidate();
    }
}
