/*
 * Restyles a view as it gains or loses focus. It swaps the background between the two drawables
 * from style, toggles the text tint, and animates scale and, where supported, elevation. Finally
 * it reports the new focus state to style.focusListener if one is set.
 */
package ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import app.mirolin.ui.AppUtils;

public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final TileSpec style;

    public FocusScaleListener(TileSpec style) {
        this.style = style;
    }

    @Override public void onFocusChange(View v, boolean hasFocus) {
        v.setBackground((Drawable) (hasFocus ? style.focusedBackground.invoke() : style.background.invoke()));
        AppUtils.toggleTextTint(v, hasFocus);
        ViewPropertyAnimator anim = v.animate()
                .scaleX(hasFocus ? style.scale : 1.0f)
                .scaleY(hasFocus ? style.scale : 1.0f);

        // translationZ exists only from API 21, so older devices get scaling alone. The lift
        // height is style.focusElevationDp, in dp.
        if (SdkVersion.supportsLollipop) {
            anim = anim.translationZ(hasFocus ? Theme.dpToFloatPx(style.focusElevationDp) : 0f);
        }

        anim.setDuration(hasFocus ? 170 : 130)
                .setInterpolator(new DecelerateInterpolator(1.8f))
                .start();

        if (style.focusListener != null) {
            style.focusListener.invoke(hasFocus);
        }
    }
}
