/*
 * Function0 that returns a rounded drawable filled with fillColor, or null when fillColor is 0.
 * radiusDp goes into createRoundedDrawable's second argument.
 */
package ui;

import android.graphics.drawable.GradientDrawable;

import kotlin.jvm.functions.Function0;

import static ui.Theme.createRoundedDrawable;

public final class GradientSupplier implements Function0 {

    public final int mode;
    public final Number radiusDp;

    public final int fillColor;

    public GradientSupplier(int fillColor, Number radiusDp,int mode) {
        this.mode = mode;

        this.fillColor = fillColor;
        this.radiusDp = radiusDp;
    }

    @Override
    public Object invoke() {
        GradientDrawable drawable = null;
        Number radiusDp = this.radiusDp;
        int fillColor = this.fillColor;
        switch (mode) {
            case 0:
                if (fillColor != 0) {
                    // Modes 0 and 1 cast radiusDp to Integer, which throws ClassCastException for
                    // any other Number type.
                    drawable = createRoundedDrawable(fillColor, (Integer) radiusDp, 0);
                }

                return drawable;
            case 1:
                if (fillColor != 0) {
                    drawable = createRoundedDrawable(fillColor, (Integer) radiusDp, 0);
                }

                return drawable;
            default:
                if (fillColor != 0) {
                    // Other modes pass the Number as is, so the Number overload of
                    // createRoundedDrawable is used.
                    drawable = createRoundedDrawable(fillColor, radiusDp, 0);
                }

                return drawable;
        }
    }
}
