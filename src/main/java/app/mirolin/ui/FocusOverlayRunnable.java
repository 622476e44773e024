/*
 * Performs one of two overlay steps for a SidePanel, and the constructor's argument order alone
 * sets the kind. Kind 0 moves focus into the panel, and kind 1 removes the panel's view from the
 * activity's overlay host.
 */
package app.mirolin.ui;

import android.view.View;
import android.view.ViewGroup;

import app.mirolin.MainActivity;
import app.mirolin.ui2.CodeLookupPanel;
import kotlin.jvm.internal.Intrinsics;

public final class FocusOverlayRunnable implements Runnable {

    private final int kind;
    private final SidePanel overlay;
    private final MainActivity activity;

    public FocusOverlayRunnable(SidePanel overlay, MainActivity activity) {
        this.kind = 0;
        this.overlay = overlay;
        this.activity = activity;
    }

    public FocusOverlayRunnable(MainActivity activity, SidePanel overlay) {
        this.kind = 1;
        this.activity = activity;
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        SidePanel overlay = this.overlay;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // The view from getInitialFocus is preferred; if it is null, the first focusable
                // inside getRoot's view is used, and if both are null nothing gets focus.
                View view = overlay.getInitialFocus();
                if (view == null) {
                    view = CodeLookupPanel.findFocusable(overlay.getRoot());
                }
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            default: {
                ViewGroup host = activity.overlayHost;
                if (host != null) {
                    // Removes whatever getRoot returns from the host; if overlayHost is
                    // unset, the uninitialized-property error is thrown instead.
                    host.removeView(overlay.getRoot());
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("overlayHost");
                throw null;
            }
        }
    }

}
