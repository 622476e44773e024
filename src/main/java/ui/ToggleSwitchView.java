/*
 * Pill toggle whose progress, from 0 to 1, drives both the track color and the knob position. The
 * track color blends per channel from the accent color at alpha 0x3D to a fixed opaque color.
 * setOn animates over 200 ms only when the state changes while attached; otherwise it snaps.
 */
package ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import static ui.Theme.colorAccent;
import static ui.Theme.dpToFloatPx;
import static ui.Theme.withAlpha;

public final class ToggleSwitchView extends View {

    public boolean checked = false;
    public float progress = 0f;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator animator = null;

    public ToggleSwitchView(Context ctx) {
        super(ctx);
    }

    public boolean getOn() {
        return this.checked;
    }

    @Override
    public void onDraw(Canvas c) {
        float h = getHeight();
        float w = getWidth();

        Paint paint = this.paint;
        int trackColor = withAlpha(colorAccent, 0x3D);

        float t = this.progress;

        // Splits the translucent track color into ARGB channels so each one can be blended on its
        // own.
        int a0 = (trackColor >>> 24) & 0xFF;
        int r0 = (trackColor >>> 16) & 0xFF;
        int g0 = (trackColor >>> 8) & 0xFF;
        int b0 = trackColor & 0xFF;

        int a1 = 0xFF;
        int r1 = 0xF5;
        int g1 = 0xB2;
        int b1 = 0x2B;

        // Linear blend per channel; at t = 0.5 alpha becomes 0x3D + (int)(194 × 0.5) = 158.
        int a = a0 + (int) ((a1 - a0) * t);
        int r = r0 + (int) ((r1 - r0) * t);
        int g = g0 + (int) ((g1 - g0) * t);
        int b = b0 + (int) ((b1 - b0) * t);

        paint.setColor((a << 24) | (r << 16) | (g << 8) | b);

        RectF rect = new RectF(0f, 0f, w, h);
        float cornerRadius = h / 2f;
        c.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        Paint knobPaint = this.paint;

        knobPaint.setColor(-1);

        // The knob is inset 4 dp from the track edge.
        float knobRadius = cornerRadius - dpToFloatPx(4);
        // The knob center runs from h/2 to w - h/2; width 100 and height 40 move it from 20 to 80.
        float cx = (w - h) * this.progress + cornerRadius;
        float cy = cornerRadius;

        c.drawCircle(cx, cy, knobRadius, knobPaint);
    }

    public void setOn(boolean on) {
        // Compared before checked is overwritten, so only a real state change can start an
        // animation.
        int changed = this.checked != on ? 1 : 0;
        this.checked = on;

        ValueAnimator running = this.animator;
        if (running != null) {
            // Cancels first so a running animation cannot keep changing progress after this call.
            running.cancel();
        }

        float target = on ? 1.0f : 0.0f;
        if (changed != 0 && isAttachedToWindow()) {
            // Starts from the current progress, so a toggle during an animation reverses smoothly.
            ValueAnimator animation = ValueAnimator.ofFloat(this.progress, target);
            animation.setDuration(200L);
            animation.setInterpolator(new DecelerateInterpolator(1.6f));
            animation.addUpdateListener(new RetryAllAction(this, 3));

            animation.start();

            this.animator = animation;
        } else {
            // When detached or unchanged, the knob jumps straight to the end position.
            this.progress = target;
            invalidate();
        }
    }
}
