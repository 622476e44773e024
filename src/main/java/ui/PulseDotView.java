/*
 * Status dot: a solid core at 56% of half the smaller side, plus, while active, a halo that
 * expands and fades over a 1.6 s repeating cycle. The animator runs only while active and attached
 * to a window; setColorAndActive and the attach and detach callbacks keep that true.
 */
package ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.mirolin.MainActivity;

public final class PulseDotView extends View {
    public final Paint haloPaint;
    public final Paint corePaint;
    public final ValueAnimator pulseAnimator;
    public float phase = 0f;
    public boolean active = false;

    public PulseDotView(MainActivity ctx) {
        super(ctx);
        this.corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        corePaint.setColor(-675285);
        this.haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        haloPaint.setColor(-675285);

        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(1600L);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new RetryAllAction(this, 2));
        this.pulseAnimator = animator;
    }

    public void setColorAndActive(int color, boolean isActive) {
        corePaint.setColor(color);
        haloPaint.setColor(color);
        if (active != isActive) {
            active = isActive;
            // If the view is not attached yet, the start is left to onAttachedToWindow.
            if (isActive && isAttachedToWindow()) {
                pulseAnimator.start();
            } else {
                pulseAnimator.cancel();
            }
        }
        invalidate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (active) {
            pulseAnimator.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        pulseAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas c) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float coreR = Math.min(cx, cy) * 0.56f;
        if (active) {
            // Halo alpha falls from 110 to 0 as phase goes from 0 to 1.
            haloPaint.setAlpha((int) ((1.0f - phase) * 110));
            // Example: on a 40 px square, coreR is 11.2 and at phase 0.5 the halo radius is 15.6
            // with alpha 55.
            float haloR = coreR + (Math.min(cx, cy) - coreR) * phase;
            c.drawCircle(cx, cy, haloR, haloPaint);
        }
        c.drawCircle(cx, cy, coreR, corePaint);
    }

}
