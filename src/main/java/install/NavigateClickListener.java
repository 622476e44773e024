/*
 * Closes a PermissionScreen on click. Mode 0 stops there, while any other mode then switches the
 * activity to the SETTINGS tab.
 */
package install;

import android.view.View;

import app.mirolin.MainActivity;

import app.mirolin.ui.Tab;

public final class NavigateClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final PermissionScreen screen;

    public NavigateClickListener(MainActivity activity, PermissionScreen screen, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.dismissOverlay(this.screen);
                return;
            default: {
                MainActivity activity = this.activity;
                // The page is closed before the tab is selected, so switchTab runs only after
                // dismissOverlay has returned. The second argument, true, is passed through to
                // switchTab unchanged.
                activity.dismissOverlay(this.screen);
                activity.switchTab(Tab.SETTINGS, true);
                return;
            }
        }
    }
}
