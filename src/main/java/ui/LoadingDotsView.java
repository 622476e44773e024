/*
 * Loading indicator of three rounded hexagons that swell and brighten in turn. An infinite 1.2 s
 * animator sweeps 0 to 3 while the view is attached; onDraw reads phase as a position on that
 * cycle and sizes each dot by its circular distance from it.
 */
package ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import static app.mirolin.ui.AppUtils.coerceInFloat;
import static app.mirolin.ui.AppUtils.dpToPx;
import static ui.Theme.dpToFloatPx;

public final class LoadingDotsView extends View {
    public final ValueAnimator animator;

    public final Paint dotPaint;
    public float phase = 0f;

    public LoadingDotsView(Context ctx) {
        super(ctx);

        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(-675285);

        // Rounds each hexagon corner with a 4 dp radius.
        dotPaint.setPathEffect(new CornerPathEffect(dpToFloatPx(4)));

        // One unit of the 0 to 3 range per dot, so each dot peaks once per cycle.
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 3f);
        anim.setDuration(1200L);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.addUpdateListener(new RetryAllAction(this, 0));
        this.animator = anim;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    public void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: 108 dp is three 36 dp slots, one per dot.
        setMeasuredDimension(dpToPx(108), dpToPx(36));
    }

    @Override
    public void onDraw(Canvas c) {
        float radius = dpToFloatPx(12);

        float centerY = getHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            float centerX = dpToFloatPx(i * 36 + 18);

            float phase = this.phase;
            float index = (float) i;
            // Distances to phase and to phase shifted by ±3 make the cycle wrap; with phase 2.9,
            // dot 0 is 0.1 away rather than 2.9.
            float direct = Math.abs(phase - index);
            float wrappedAbove = Math.abs(this.phase - index - 3f);
            float wrappedBelow = Math.abs(this.phase - index + 3f);
            
            float dist = Math.min(direct, Math.min(wrappedAbove, wrappedBelow));
            float alpha = 1f - coerceInFloat(dist / 1.1f, 0f);

            // An alpha of 1 gives 255 and an alpha of 0 gives 80, so resting dots stay faintly
            // visible.
            dotPaint.setAlpha((int) ((alpha * 175f) + 80f));

            // Scale runs from 0.78 at rest to 1.06 at the peak.
            float scale = (alpha * 0.28f) + 0.78f;
            float r = radius * scale;

            Path path = new Path();
            for (int side = 0; side < 6; side++) {
                // Vertices at -30°, 30° … 270°, so with canvas y pointing down one corner points
                // straight up and one straight down.
                double angle = Math.toRadians((double) side * 60.0 - 30.0);
                float x = centerX + (float) ((double) r * Math.cos(angle));
                float y = centerY + (float) ((double) r * Math.sin(angle));

                if (side == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            c.drawPath(path, dotPaint);
        }
    }
}
