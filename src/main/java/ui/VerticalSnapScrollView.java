/*
 * Vertical form of the snap scroller, with separate top and bottom margins given in dp by the
 * caller. A focused child is scrolled until it clears a band at each end. Scrollbars, clipping and
 * overscroll glow are off.
 */
package ui;

import android.graphics.Rect;
import android.widget.ScrollView;
import app.mirolin.MainActivity;
import app.mirolin.ui.AppUtils;

public final class VerticalSnapScrollView extends ScrollView {
    public final int topMarginDp;
    public final int bottomMarginDp;

    public VerticalSnapScrollView(MainActivity activity, int topMarginDp, int bottomMarginDp) {
        super(activity);
        this.topMarginDp = topMarginDp;
        this.bottomMarginDp = bottomMarginDp;
        setVerticalScrollBarEnabled(false);
        setClipChildren(false);
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override public int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (getChildCount() == 0) return 0;
        final int viewport = getHeight();
        final int topMargin = AppUtils.dpToPx(topMarginDp);
        final int bottomMargin = AppUtils.dpToPx(bottomMarginDp);
        final int topEdge = getScrollY() + topMargin;
        final int bottomEdge = getScrollY() + viewport - bottomMargin;
        final int maxScroll = getChildAt(0).getBottom() - (getScrollY() + viewport);

        // Here the rect pokes below the band while its top is clear. Its bottom is aligned with
        // bottomEdge, or its top with topEdge if it is taller than the band, and the move never
        // goes past the content end. Example: height 800, margins 50 and 100, scrollY 200 and rect
        // 860..960 give 960-900 = 60.
        if (rect.bottom > bottomEdge && rect.top > topEdge) {
            final int target = rect.height() > viewport - topMargin - bottomMargin ? rect.top - topEdge : rect.bottom - bottomEdge;
            return Math.min(target, maxScroll);
        }
        // This is the mirror case. The floor at -scrollY keeps the scroll position at 0 or above.
        if (rect.top < topEdge && rect.bottom < bottomEdge) {
            final int target = rect.height() > viewport - topMargin - bottomMargin ? rect.bottom - bottomEdge : rect.top - topEdge;
            return Math.max(target, -getScrollY());
        }
        return 0;
    }
}
