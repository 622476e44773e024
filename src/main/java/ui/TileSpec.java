/*
 * Immutable tile description: two Function0 providers, a scale, an optional text size, an optional
 * listener and an optional border color.
 */
package ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class TileSpec {
        public final Function0 primaryProvider;
        public final Function0 secondaryProvider;
        public final float scale;
        public final Integer textSize;
        public final Function1 listener;
        public final Integer borderColor;

        public TileSpec(Function0 primaryProvider, Function0 secondaryProvider, float scale, Integer textSize, Function1 listener, Integer borderColor) {
            this.primaryProvider = primaryProvider;
            this.secondaryProvider = secondaryProvider;
            this.scale = scale;
            this.textSize = textSize;
            this.listener = listener;
            this.borderColor = borderColor;
        }


        /**
         * Bit 16 of i drops the listener, and the border is always null; TileSpecs passes 32,
         * which keeps the listener.
         */
        public TileSpec(Function0 primaryProvider, Function0 secondaryProvider, float scale, Integer textSize, Function1 listener, int i) {
            this(primaryProvider, secondaryProvider, scale, textSize, (i & 16) != 0 ? null : listener, null);
        }

}
