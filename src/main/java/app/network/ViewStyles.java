/*
 * Small view helpers: an outline taken from the background, clipping to that outline, and tabular
 * figures so digits keep equal widths as numbers change.
 */
package app.network;

import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ViewStyles {

    public static void applyOutline(ImageView target) {
        target.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
    }

    public static void enableTabularNumbers(TextView textView) {
        textView.setFontFeatureSettings("tnum");
    }

    public static void clipToOutline(ImageView target) {
        target.setClipToOutline(true);
    }

}
