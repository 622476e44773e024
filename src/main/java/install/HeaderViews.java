/*
 * Holds a TopBarDrawable together with three text views.
 */
package install;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class HeaderViews {
    public final TopBarDrawable parent;
    public final TextView hint;
    public final TextView label2;
    public final TextView detail;

    /**
     * textView is stored as label2 and textView2 as hint.
     */
    public HeaderViews(LinearLayout linearLayout, TopBarDrawable parent, TextView textView, TextView textView2, TextView textView3) {
        this.parent = parent;
        this.label2 = textView;
        this.hint = textView2;
        this.detail = textView3;
    }
}
