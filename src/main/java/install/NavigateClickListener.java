/*
 * Closes a PermissionScreen on click. Mode 0 stops there, while any other mode then switches the
 * activity to the SETTINGS tab.
 */
package install;

import android.view.View;

import app.mirolin.MainActivity;

import app.mirolin.ui.Tab;

public final class NavigateClickListener implements View.OnClickListener {
    public final int getX;
    public final MainActivity getY;
    public final PermissionScreen item;

    public NavigateClickListener(MainActivity mainActivity, PermissionScreen permissionScreen, int i) {
        this.getX = i;
        this.getY = mainActivity;
        this.item = permissionScreen;
    }

    @Override
    public final void onClick(View view) {
        switch (this.getX) {
            case 0:
                this.getY.dismissOverlay(this.item);
                return;
            default: {
                MainActivity activity = this.getY;
                // The page is closed before the tab is selected, so switchTab runs only after
                // dismissOverlay has returned. The second argument, true, is passed through to
                // switchTab unchanged.
                activity.dismissOverlay(this.item);
                activity.switchTab(Tab.SETTINGS, true);
                return;
            }
        }
    }
}
