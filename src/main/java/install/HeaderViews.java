/*
 * Holds a TopBarDrawable together with three text views.
 */
package install;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class HeaderViews {
    public final TopBarDrawable bar;
    public final TextView label;
    public final TextView marker;
    public final TextView detail;

    /**
     * The row layout itself is not stored.
     */
    public HeaderViews(LinearLayout row, TopBarDrawable bar, TextView marker, TextView label, TextView detail) {
        this.bar = bar;
        this.marker = marker;
        this.label = label;
        this.detail = detail;
    }
}
