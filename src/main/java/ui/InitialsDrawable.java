/*
 * Drawable that paints a rounded rectangle with a corner radius of 27% of its width and centers a
 * short piece of text on it. The constructor's flag bits choose the background, the text color and
 * the character limit. draw trims the text, truncates it, falls back to "?" and sizes the font by
 * a weight that counts wide CJK-range characters as 1.0 and others as 0.62.
 */
package ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import kotlin.text.StringsKt;

import static ui.Theme.boldTypeface;
import static ui.Theme.mediumTypeface;

public final class InitialsDrawable extends Drawable {
    public final String text;
    public final int backgroundColor;
    public final float cornerRatio = 0.27f;
    public final int maxChars;

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint;

    public InitialsDrawable(String text, int backgroundColor, int flags) {
        // Bit 2 forces a fixed background, bit 4 a dark text color instead of white (-1), and bit
        // 16 a limit of 1 instead of 3.
        backgroundColor = (flags & 2) != 0 ? -675285 : backgroundColor;
        int textColor = (flags & 4) != 0 ? -14935010 : -1;
        int maxChars = (flags & 16) != 0 ? 1 : 3;
        this.text = text;
        this.backgroundColor = backgroundColor;
        this.maxChars = maxChars;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTypeface(mediumTypeface);
        paint.setTextAlign(Paint.Align.CENTER);
        this.textPaint = paint;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public void setAlpha(int alpha) {
        this.fillPaint.setAlpha(alpha);
        this.textPaint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        float radius = ((float) rect.width()) * this.cornerRatio;

        Paint paint = this.fillPaint;
        paint.setColor(this.backgroundColor);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);

        String source = this.text;

        int startIndex = 0;
        int endIndex = source.length() - 1;
        boolean startFound = false;
        while (startIndex <= endIndex) {
            // Trims from the front until a non-space character is found, then from the back; it
            // also strips Unicode space characters that String.trim keeps. Example: "  AB " gives
            // "AB", and an all-space string gives an empty sequence.
            char ch = source.charAt(!startFound ? startIndex : endIndex);
            boolean match = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
            if (!startFound) {
                if (!match) {
                    startFound = true;
                } else {
                    startIndex++;
                }
            } else {
                if (!match) {
                    break;
                }
                endIndex--;
            }
        }
        CharSequence trimmed = source.subSequence(startIndex, endIndex + 1);


        String initials = StringsKt.take(trimmed.toString(), this.maxChars);
        // An empty result after trimming and truncation shows "?" instead of a blank tile.
        if (initials.length() == 0) {
            initials = "?";
        }

        double totalWeight = 0.0;
        for (int i = 0; i < initials.length(); i++) {
            // Characters below U+2E80, where the CJK radicals block starts, count 0.62 and
            // everything else counts 1.0.
            totalWeight += (initials.charAt(i) < '\u2e80') ? 0.62 : 1.0;
        }

        // The floor of 1.0 caps the text size at 0.44 of the height for a single narrow character.
        if (totalWeight < 1.0) {
            totalWeight = 1.0;
        }

        

        Paint textP = this.textPaint;

        // Examples: "AB" weighs 1.24, giving min(0.44, 0.61) = 0.44 in bold; two CJK characters
        // weigh 2.0, giving 0.38.
        float verticalScale = Math.min(0.44f, 0.76f / ((float) totalWeight))
        ;
        textP.setTextSize((rect.height()) * verticalScale);
        textP.setTypeface((totalWeight > 1.0) ? boldTypeface : mediumTypeface);

        // Shifts the baseline by half of ascent plus descent so the glyphs sit vertically
        // centered.
        float offsetY = rect.exactCenterY() - ((textP.descent() + textP.ascent()) / 2);
        canvas.drawText(initials, rect.exactCenterX(), offsetY, textP);
    }
}
