/*
 * Immutable tile description: two Function0 providers, a scale, an optional focus elevation, an
 * optional focusListener and an optional text tint.
 */
package ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class TileSpec {
        public final Function0 background;
        public final Function0 focusedBackground;
        public final float scale;
        public final Integer focusElevationDp;
        public final Function1 focusListener;
        public final Integer textTint;

        public TileSpec(Function0 background, Function0 focusedBackground, float scale, Integer focusElevationDp, Function1 focusListener, Integer textTint) {
            this.background = background;
            this.focusedBackground = focusedBackground;
            this.scale = scale;
            this.focusElevationDp = focusElevationDp;
            this.focusListener = focusListener;
            this.textTint = textTint;
        }


        /**
         * Bit 16 of flags drops the focusListener, and the textTint is always null; TileSpecs passes
         * 32, which keeps the focusListener.
         */
        public TileSpec(Function0 background, Function0 focusedBackground, float scale, Integer focusElevationDp, Function1 focusListener, int flags) {
            this(background, focusedBackground, scale, focusElevationDp, (flags & 16) != 0 ? null : focusListener, null);
        }

}
