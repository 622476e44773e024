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
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        MainActivity mainActivity = this.activity;
        // Focus was cleared or left the window, so there is nothing to record.
        if (newFocus == null) {
            return;
        }
        SidePanel sidePanel = (SidePanel) mainActivity.overlayStack.lastOrNull();
        // While an overlay is open, focus outside it is not recorded anywhere, not even on the
        // page underneath.
        if (sidePanel != null) {
            if (CodeLookupPanel.isDescendant(newFocus, sidePanel.getRoot())) {
                sidePanel.focusedView = newFocus;
                return;
            }
            return;
        }
        KeyPanel keyPanel = (KeyPanel) mainActivity.pages.get(mainActivity.currentTab);
        if (keyPanel != null && CodeLookupPanel.isDescendant(newFocus, keyPanel.getRoot())) {
            keyPanel.focusedView = newFocus;
        }
    }
}
