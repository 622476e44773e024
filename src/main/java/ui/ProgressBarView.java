/*
 * Pill-shaped progress bar: the track fills the view and the fill grows from the left to fraction
 * of the width. setFillFraction either sets the fraction at once or animates to it over 220 ms,
 * and each path cancels the animation before it.
 */
package ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import static app.mirolin.ui.AppUtils.coerceInFloat;
import static ui.Theme.colorOverlayMid;

public final class ProgressBarView extends View {

    public final Paint paint;
    public final int trackColor;
    public int fillColor;
    public float fraction = 0F;
    public ValueAnimator fillAnimator = null;

    public ProgressBarView(Context ctx) {
        // Default track is colorOverlayMid with a fixed fill color.
        this(ctx, colorOverlayMid, -675285);
    }

    public ProgressBarView(Context ctx, int trackColor, int fillColor) {
        super(ctx);
        this.trackColor = trackColor;
        this.fillColor = fillColor;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void onDraw(Canvas c) {
        // A corner radius of half the height makes both ends semicircles.
        float cornerRadius = getHeight() / 2F;
        RectF track = null;
        Paint paint = this.paint;

        paint.setColor(trackColor);

        track = new RectF(0F, 0F, getWidth(), getHeight());

        c.drawRoundRect(track, cornerRadius, cornerRadius, paint);

        if (fraction > 0F) {
            paint.setColor(fillColor);
            // The fill is never narrower than the height, so tiny fractions still draw a full
            // circle; width 400, height 8 and fraction 0.01 give 8, not 4.
            float w = Math.max(getHeight(), getWidth() * fraction);

            track = new RectF(0F, 0F, w, getHeight());

            c.drawRoundRect(track, cornerRadius, cornerRadius, paint);
        }
    }

    public void setFillFraction(float target, boolean animate) {
        float next = coerceInFloat(target, 0F);
        // The immediate path cancels any running animation so it cannot later overwrite the new
        // value.
        if (!animate) {
            ValueAnimator running = this.fillAnimator;
            if (running != null) {
                running.cancel();
            }

            fraction = next;
            invalidate();
            return;
        }

        // On the animated path, changes under 0.002 are ignored and a running animation keeps
        // going.
        if (Math.abs(next - fraction) < 0.002F) {
            return;
        }
        ValueAnimator running = this.fillAnimator;
        if (running != null) {
            running.cancel();
        }
        // Starts from the current fraction, so retargeting during an animation continues from
        // where the bar is.
        ValueAnimator animator = ValueAnimator.ofFloat(fraction, next);
        animator.setDuration(220L);
        animator.addUpdateListener(new RetryAllAction(this, 1));
        animator.start();
        this.fillAnimator = animator;
    }

    public void setFillColor(int color) {
        // Redraws only when the color actually changes.
        if (this.fillColor != color) {
            this.fillColor = color;
            invalidate();
        }
    }
}
