/*
 * Immutable tile description: two Action providers, a scale, an optional text size, an optional
 * listener and an optional border color.
 */
package ui;

import functions.Action;
import functions.ResultCallback;

public final class TileSpec {
        public final Action primaryProvider;
        public final Action secondaryProvider;
        public final float scale;
        public final Integer textSize;
        public final ResultCallback listener;
        public final Integer borderColor;

        public TileSpec(Action primaryProvider, Action secondaryProvider, float scale, Integer textSize, ResultCallback listener, Integer borderColor) {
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
        public TileSpec(Action primaryProvider, Action secondaryProvider, float scale, Integer textSize, ResultCallback listener, int i) {
            this(primaryProvider, secondaryProvider, scale, textSize, (i & 16) != 0 ? null : listener, null);
        }

}
