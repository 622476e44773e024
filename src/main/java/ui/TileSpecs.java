/*
 * Factory methods that pair a background and a focused-background provider into a TileSpec. The
 * background provider takes fillColor and the focused one takes radiusDp through a ColorSupplier.
 * Each method passes 32 to TileSpec's int constructor; bit 16 is not set in 32, so the listener is
 * kept and the textTint stays null. Only createPrimaryButtonSpec uses the other constructor, which
 * sets an explicit textTint.
 */
package ui;

import app.mirolin.ui.PreflightTask;
import kotlin.jvm.functions.Function1;
import install.ToggleTextCallback;

import static ui.Theme.colorOnPrimary;

public final class TileSpecs {
    public static TileSpec createDefaultSpec(Integer radiusDp, float scale, int fillColor, Function1 listener, int flags) {
        if ((flags & 4) != 0) {
            // Bit 4 replaces the caller's fillColor with colorOnPrimary before it reaches
            // GradientSupplier.
            fillColor = colorOnPrimary;
        }

        if ((flags & 16) != 0) {
            // Bit 16 clears the listener here, so the 32 passed below no longer decides it.
            listener = null;
        }

        return new TileSpec(new GradientSupplier(fillColor, radiusDp,0),
                new ColorSupplier(radiusDp, 2), scale, Integer.valueOf(18), listener, 32);
    }

    public static TileSpec createWarningSpec(Integer radiusDp, float scale, Function1 listener) {
        // PreflightTask fills the background provider slot, so it is used here as a Function0.
        return new TileSpec(new PreflightTask(radiusDp), new ColorSupplier(radiusDp, 4), scale, Integer.valueOf(10), listener, 32);
    }

    public static TileSpec createTintedSpec(Integer radiusDp, int fillColor,float scale,ToggleTextCallback listener) {
        return new TileSpec(new GradientSupplier(fillColor, radiusDp, 1),
                new ColorSupplier(radiusDp, 3), scale, Integer.valueOf(10), listener, 32);
    }

    public static TileSpec createPrimaryButtonSpec(Integer radiusDp, float scale) {
        // The only spec built with a fixed, non-null textTint.
        return new TileSpec(new ColorSupplier(radiusDp, 0),
                new ColorSupplier(radiusDp, 1), scale, Integer.valueOf(18), null, Integer.valueOf(0xFF1C1C1E));
    }

}
