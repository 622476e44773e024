/*
 * Horizontal scroller that, when a focused child asks to be shown, scrolls so the child sits
 * inside a margin band rather than just touching the edge. Scrollbars, clipping and overscroll
 * glow are turned off.
 */
package ui;

import android.content.Context;
import android.graphics.Rect;
import android.widget.HorizontalScrollView;
import app.mirolin.ui.AppUtils;

public final class HorizontalSnapScrollView extends HorizontalScrollView {
    public final int edgeMarginDp;

    public HorizontalSnapScrollView(Context context) {
        super(context);
        edgeMarginDp = 160;
        setHorizontalScrollBarEnabled(false);
        setClipChildren(false);
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override public int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (getChildCount() == 0) return 0;
        final int viewport = getWidth();
        final int margin = AppUtils.dpToPx(edgeMarginDp);
        final int leftEdge = getScrollX() + margin;
        final int rightEdge = getScrollX() + viewport - margin;
        final int maxScroll = getChildAt(0).getRight() - (getScrollX() + viewport);

        // Here the right side is past the band and the left side is clear. The view scrolls right
        // so the rect's right edge aligns with rightEdge, or its left edge with leftEdge when the
        // rect is wider than the band. Example: width 1000, margin 100, scrollX 0 and rect
        // 850..1050 give 1050-900 = 150, capped by the content still to the right.
        if (rect.right > rightEdge && rect.left > leftEdge) {
            final int target = rect.width() > viewport - 2 * margin ? rect.left - leftEdge : rect.right - rightEdge;
            return Math.min(target, maxScroll);
        }
        if (rect.left < leftEdge && rect.right < rightEdge) {
            final int target = rect.width() > viewport - 2 * margin ? rect.right - rightEdge : rect.left - leftEdge;
            // The floor at -scrollX keeps the position from going below 0. A rect that crosses
            // both edges, or already lies inside, falls through to 0.
            return Math.max(target, -getScrollX());
        }
        return 0;
    }
}
