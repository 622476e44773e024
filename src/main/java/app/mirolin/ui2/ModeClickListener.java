/*
 * A click listener that sets InstallPage's focusIndex to mode, then restyles the tabs and rebuilds
 * the list, in that order.
 */
package app.mirolin.ui2;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {
    public final InstallPage owner;
    public final int mode;

    public ModeClickListener(InstallPage installPage, int mode) {
        this.owner = installPage;
        this.mode = mode;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        InstallPage installPage = this.owner;
        installPage.focusIndex = this.mode;
        installPage.updateTabStyles();
        installPage.refreshList();
    }
}
