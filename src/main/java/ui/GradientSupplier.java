/*
 * Function0 that returns a rounded drawable filled with color, or null when color is 0. value goes
 * into createRoundedDrawable's second argument.
 */
package ui;

import android.graphics.drawable.GradientDrawable;

import kotlin.jvm.functions.Function0;

import static ui.Theme.createRoundedDrawable;

public final class GradientSupplier implements Function0 {

    public final int mode;
    public final Number value;

    public final int color;

    public GradientSupplier(int color, Number value,int mode) {
        this.mode = mode;

        this.color = color;
        this.value = value;
    }

    @Override
    public Object invoke() {
        GradientDrawable drawable = null;
        Number value = this.value;
        int color = this.color;
        switch (mode) {
            case 0:
                if (color != 0) {
                    // Modes 0 and 1 cast value to Integer, which throws ClassCastException for any
                    // other Number type.
                    drawable = createRoundedDrawable(color, (Integer) value, 0);
                }

                return drawable;
            case 1:
                if (color != 0) {
                    drawable = createRoundedDrawable(color, (Integer) value, 0);
                }

                return drawable;
            default:
                if (color != 0) {
                    // Other modes pass the Number as is, so the Number overload of
                    // createRoundedDrawable is used.
                    drawable = createRoundedDrawable(color, value, 0);
                }

                return drawable;
        }
    }
}
