/*
 * Factory methods that pair a primary and a secondary drawable provider into a TileSpec. The
 * primary provider takes the text color and the secondary takes value through a ColorSupplier.
 * Each method passes 32 to TileSpec's int constructor; bit 16 is not set in 32, so the listener is
 * kept and the border stays null. Only createBorderedSpec uses the other constructor, which sets
 * an explicit border.
 */
package ui;

import app.mirolin.ui.PreflightTask;
import kotlin.jvm.functions.Function1;
import install.ToggleTextCallback;

import static ui.Theme.colorOnPrimary;

public final class TileSpecs {
    public static TileSpec createDefaultSpec(Integer value, float scale, int textColor, Function1 listener, int mask) {
        if ((mask & 4) != 0) {
            // Bit 4 replaces the caller's text color with colorOnPrimary before it reaches
            // GradientSupplier.
            textColor = colorOnPrimary;
        }

        if ((mask & 8) != 0) {
            float density = Theme.density;
        }

        if ((mask & 16) != 0) {
            // Bit 16 clears the listener here, so the 32 passed below no longer decides it.
            listener = null;
        }

        return new TileSpec(new GradientSupplier(textColor, value,0),
                new ColorSupplier(value, 2), scale, Integer.valueOf(18), listener, 32);
    }

    public static TileSpec createCompactSpec(Integer value, float scale, Function1 listener) {
        // PreflightTask fills the primary provider slot, so it is used here as a Function0.
        return new TileSpec(new PreflightTask(value), new ColorSupplier(value, 4), scale, Integer.valueOf(10), listener, 32);
    }

    public static TileSpec createTintedSpec(Integer value, int textColor,float scale,ToggleTextCallback listener) {
        return new TileSpec(new GradientSupplier(textColor, value, 1),
                new ColorSupplier(value, 3), scale, Integer.valueOf(10), listener, 32);
    }

    public static TileSpec createBorderedSpec(Integer value, float scale) {
        // The only spec built with a fixed, non-null border color.
        return new TileSpec(new ColorSupplier(value, 0),
                new ColorSupplier(value, 1), scale, Integer.valueOf(18), null, Integer.valueOf(0xFF1C1C1E));
    }

}
