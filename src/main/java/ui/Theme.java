/*
 * Holds the app's look as static state: a density for dp conversion, a palette of ARGB colors, and
 * shared typefaces. applyTheme swaps the palette between a light set and a dark set. Small helpers
 * build drawables, run a shake animation and convert dp to pixels. Readers such as
 * IndicatorDrawable copy colors out when they are built, so applyTheme does not change paints that
 * already exist.
 */
package ui;

import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import app.mirolin.ui.AppUtils;

public final class Theme {
    /**
     * Density starts at 1, so until it is changed, dpToPx and dpToFloatPx return the dp value
     * itself, rounded or as a float.
     */
    public static float density = 1;
    public static boolean keySoundEnabled = true;
    public static boolean darkMode;
    public static int
            colorPrimary,
            colorOnPrimary,
            colorSurface,
            colorAccent,
            colorOutline,
            colorDivider,
            colorOverlayLow,
            colorOverlayMid,
            colorOverlayHigh,
            colorHighlight,
            colorScrim,
            colorShadow,
            colorSuccess,
            colorWarning,
            colorRipple,
            colorSelection,
            colorIcon,
            colorHint,
            colorBackground;

    /**
     * These typefaces are created once at class load and shared by every caller. FontWeight names
     * five weights in the same order.
     */
    public static final Typeface
            regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL),
            mediumTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL),
            boldTypeface = Typeface.create("sans-serif", Typeface.BOLD),
            lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL),
            thinTypeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);

    public static int withAlpha(int color, int alpha) {
        // Keeps the RGB bits of color and puts the coerceInInt result, taken with bounds 0 and
        // 255, into the top byte. For example, color 0xFF112233 with alpha = 0x80 gives 0x80112233. A
        // result of 128 or more shifts into the sign bit, which is the normal int form of ARGB.
        return (color & 0x00FFFFFF) | (AppUtils.coerceInInt(alpha, 0, 255) << 24);
    }

    public static void applyTheme(boolean dark) {
        // Every color field and darkMode are overwritten together. Density and the typefaces are
        // left as they are.
        darkMode = dark;
        if (!dark) {
            // Default theme (light)
            colorPrimary     = 0xFFF4F4F2;
            colorOnPrimary   = 0xFFFFFFFF;
            colorSurface     = 0xFFFFFFFF;
            colorAccent      = 0xFF1C1C1E;
            colorOutline     = 0xFF55555A;
            colorDivider     = 0xFF76767C;
            colorOverlayLow  = 0x0F1C1C1E;
            colorOverlayMid  = 0x1A1C1C1E;
            colorOverlayHigh = 0x141C1C1E;
            colorHighlight   = 0xFFA86C08;
            colorScrim       = 0x0F1C1C1E;
            colorShadow      = 0x38F5B22B;
            colorSuccess     = 0xFF2E8A55;
            colorWarning     = 0xFFD13B30;
            colorRipple      = 0x16D13B30;
            colorSelection   = 0xE6F4F4F2;
            colorIcon        = 0xFFFFFFFF;
            colorHint        = 0xFFFCEFD2;
            colorBackground  = 0xFFFFFFFF;
        } else {
            // dark mode
            colorPrimary     = 0xFF111113;
            colorOnPrimary   = 0xFF1D1D20;
            colorSurface     = 0xFF1D1D20;
            colorAccent      = 0xFFF3F1EC;
            colorOutline     = 0xFFB4B2AD;
            colorDivider     = 0xFF8A8985;
            colorOverlayLow  = 0x17FFFFFF;
            colorOverlayMid  = 0x26FFFFFF;
            colorOverlayHigh = 0x1AFFFFFF;
            colorHighlight   = 0xFFF5B22B;
            colorScrim       = 0x17FFFFFF;
            colorShadow      = 0x40F5B22B;
            colorSuccess     = 0xFF5BC98A;
            colorWarning     = 0xFFFF6E61;
            colorRipple      = 0x26FF6E61;
            colorSelection   = 0xEB111113;
            colorIcon        = 0xFF111113;
            colorHint        = 0xFF2A241A;
            colorBackground  = 0x26FFFFFF;
        }
    }

    static {
        // This runs when the class initializes, so the color fields hold the light palette before
        // any caller reads them.
        applyTheme(false);
    }

    public static GradientDrawable createCircleDrawable(int color) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public static GradientDrawable createRoundedDrawable(int fillColor, Number radiusDp, Integer unusedFlags) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        // The radius is converted with the current density, so a radiusDp of 8 at density 2 gives
        // 16 px.
        drawable.setCornerRadius(dpToFloatPx(radiusDp));
        return drawable;
    }

    public static void shakeView(LinearLayout layout) {
        // Shake the view horizontally
        final float distance = dpToFloatPx(14);
        // ObjectAnimator spreads the keyframes 0, -d, d, -0.6d, 0.6d, 0 evenly over 300 ms. This
        // gives a damped wobble that ends back at translation 0, leaving no offset once it
        // finishes.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(layout, View.TRANSLATION_X,
                0, -distance, distance, -0.6f * distance, 0.6f * distance, 0);
        animator.setDuration(300);
        animator.start();
    }

    public static int dpToPx(Number dp) {
        // Math.round rounds halves up: 3 dp at density 1.5 is 4.5, which gives 5 px.
        return Math.round(dp.floatValue() * density);
    }

    public static float dpToFloatPx(Number dp) {
        return dp.floatValue() * density;
    }
}
