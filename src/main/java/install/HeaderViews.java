/*
 * Holds a HeaderView together with three text views.
 */
package install;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class HeaderViews {
    public final HeaderView headerView;
    public final TextView label;
    public final TextView labelView;
    public final TextView subtitle;

    /**
     * textView is stored as labelView and textView2 as label.
     */
    public HeaderViews(LinearLayout linearLayout, HeaderView headerView, TextView textView, TextView textView2, TextView textView3) {
        this.headerView = headerView;
        this.labelView = textView;
        this.label = textView2;
        this.subtitle = textView3;
    }
}
