/*
 * On long press, opens an AppInfoCard for the item. The card receives the update entry stored
 * under the item's package name in the owner's updateMap (null when there is none) and an
 * AppScanTask of kind 1. Returning true consumes the long click.
 */
package app.mirolin.ui2;

import android.view.View;

import app.network.AppInfo;

import java.util.Map;

public final class AppLongPressListener implements View.OnLongClickListener {
    public final LocalApp item;
    public final InstallPage owner;

    public AppLongPressListener(InstallPage installPage, LocalApp localApp) {
        this.owner = installPage;
        this.item = localApp;
    }

    @Override
    public final boolean onLongClick(View view) {
        LocalApp localApp = this.item;
        InstallPage installPage = this.owner;
        installPage.activity.pushOverlay(new AppInfoCard(installPage.activity, localApp, (AppInfo) ((Map) installPage.updateMap).get(localApp.packageName), new AppScanTask(installPage, 1)));
        return true;
    }
}
