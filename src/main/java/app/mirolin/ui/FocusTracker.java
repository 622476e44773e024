/*
 * Remembers the last focused view for each panel. On every global focus change, the new view is
 * stored on the topmost side panel if one is open. Otherwise it is stored on the page of the
 * current tab, but only when the view lies inside that page's layout.
 */
package app.mirolin.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import app.mirolin.MainActivity;
import app.mirolin.ui2.CodeLookupPanel;

public final class FocusTracker implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final MainActivity activity;

    public FocusTracker(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalFocusChangeListener
    public final void onGlobalFocusChanged(View view, View view2) {
        MainActivity mainActivity = this.activity;
        // Focus was cleared or left the window, so there is nothing to record.
        if (view2 == null) {
            return;
        }
        SidePanel sidePanel = (SidePanel) mainActivity.overlayStack.lastOrNull();
        // While an overlay is open, focus outside it is not recorded anywhere, not even on the
        // page underneath.
        if (sidePanel != null) {
            if (CodeLookupPanel.isDescendant(view2, sidePanel.createOverlay())) {
                sidePanel.focusedView = view2;
                return;
            }
            return;
        }
        KeyPanel keyPanel = (KeyPanel) mainActivity.pages.get(mainActivity.currentTab);
        if (keyPanel != null && CodeLookupPanel.isDescendant(view2, keyPanel.createLayout())) {
            keyPanel.focusedView = view2;
        }
    }
}
