/*
 * Small helpers for joining strings and setting layout padding.
 */
package app.mirolin.ui;

import android.widget.LinearLayout;

public abstract class LayoutUtils {
    public static String concat3(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }

    /**
     * Only the bottom padding is converted from dp. Left, top and right pass through unchanged as
     * pixels.
     */
    public static void setPaddingScaled(int bottomDp, LinearLayout linearLayout, int left, int top, int right) {
        linearLayout.setPadding(left, top, right, AppUtils.dpToPx(bottomDp));
    }
}
