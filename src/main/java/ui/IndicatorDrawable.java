/*
 * Draws a focus indicator whose style is chosen by kind. A kind of 0 paints an anti-aliased dot
 * near the bottom of the bounds, and any other kind fills the whole bounds. Each style keeps the
 * Paint that was set up at construction.
 */
package ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class IndicatorDrawable extends Drawable {
    public final int kind; // 0 = dot, 1 = focus bar
    public final Paint paint;

    public IndicatorDrawable(int kind) {
        this.kind = kind;
        // For kind 1, Theme.colorPrimary is read at this moment, so a later Theme.applyTheme call
        // does not recolor an instance that already exists.
        if (kind == 1) {
            paint = new Paint();
            paint.setColor(Theme.colorPrimary);
        } else {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFF5B22B);
        }
    }

    @Override public void draw(Canvas canvas) {
        if (kind == 0) {
            final Rect r = getBounds();
            canvas.drawCircle(r.exactCenterX(), r.bottom - Theme.dpToFloatPx(4), Theme.dpToFloatPx(4), paint);
        } else {
            canvas.drawRect(getBounds(), paint);
        }
    }

    @Override public void setAlpha(int alpha) { if (kind == 0) paint.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter cf) {}
    @Override public int getOpacity() { return kind == 0 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE; }
}
