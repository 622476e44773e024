/*
 * Handles the two shelf buttons of InstallDetailView: kind 0 installs, and any other kind toggles
 * multi-select mode. Installing uses the view's apps list, selection state, code and source
 * label to build DownloadTask entries, then queues them on MainActivity in one batch. Toggling
 * rewrites selectionMode and selectedPackages, then calls refreshButtons() so the buttons match
 * the new state.
 */
package install;

import android.view.View;
import android.widget.LinearLayout;

import app.adb.DownloadTask;
import app.mirolin.MainActivity;
import app.network.AppInfo;
import app.network.PackageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class ShelfClickListener implements View.OnClickListener {
    public final int kind;
    public final InstallDetailView owner;

    public ShelfClickListener(InstallDetailView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        InstallDetailView installDetailView = this.owner;
        switch (this.kind) {
            case 0:
                ArrayList apps = installDetailView.apps;
                // When singleOrNull yields an app from apps, only that app is installed directly
                // and both batch paths are skipped.
                AppInfo singleApp = (AppInfo) kotlin.collections.CollectionsKt.singleOrNull(apps);
                if (singleApp != null) {
                    installDetailView.onAppClicked(singleApp);
                } else {
                    boolean selecting = installDetailView.selectionMode;
                    MainActivity mainActivity = installDetailView.activity;
                    if (selecting) {
                        ArrayList chosen = new ArrayList();
                        for (Object item : apps) {
                            AppInfo candidate = (AppInfo) item;
                            // In selection mode an app is queued only if its package is ticked and
                            // incompatibilityReason returns null, so ticked but incompatible apps
                            // are left out.
                            if (installDetailView.selectedPackages.contains(candidate.pkg)
                                    && PackageUtils.incompatibilityReason(candidate) == null) {
                                chosen.add(item);
                            }
                        }
                        if (chosen.isEmpty()) {
                            mainActivity.showMessage("请先在下方勾选要安装的应用", 2800L);
                        } else {
                            // Selection mode ends before queuing; selectedPackages itself is left
                            // unchanged.
                            installDetailView.selectionMode = false;
                            installDetailView.refreshButtons();
                            ArrayList downloads = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(chosen, 10));
                            Iterator it = chosen.iterator();
                            while (it.hasNext()) {
                                AppInfo chosenApp = (AppInfo) it.next();
                                // Each task gets the app, its name, the view's source label and
                                // code; the other arguments are null or 16.
                                downloads.add(new DownloadTask(chosenApp, null, chosenApp.name, installDetailView.buildSourceLabel(), null, installDetailView.code, 16));
                            }
                            mainActivity.queueInstall(downloads, true);
                        }
                    } else {
                        // Outside selection mode every installable app is queued; an empty list
                        // only shows a message.
                        ArrayList installableApps = installDetailView.getInstallableApps();
                        if (installableApps.isEmpty()) {
                            mainActivity.showMessage("合集里的应用都已经装好了", 2800L);
                        } else {
                            ArrayList downloads = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(installableApps, 10));
                            Iterator it = installableApps.iterator();
                            while (it.hasNext()) {
                                AppInfo installable = (AppInfo) it.next();
                                downloads.add(new DownloadTask(installable, null, installable.name, installDetailView.buildSourceLabel(), null, installDetailView.code, 16));
                            }
                            mainActivity.queueInstall(downloads, true);
                        }
                    }
                }
                break;
            default:
                // Leaving selection mode clears all ticks.
                if (installDetailView.selectionMode) {
                    installDetailView.selectionMode = false;
                    installDetailView.selectedPackages.clear();
                    installDetailView.refreshButtons();
                } else {
                    // Entering it pre-ticks every installable package, so pressing install right
                    // away queues all of them that pass the compatibility check.
                    installDetailView.selectionMode = true;
                    LinkedHashSet selectedPackages = installDetailView.selectedPackages;
                    selectedPackages.clear();
                    for (AppInfo installable : (ArrayList<AppInfo>) installDetailView.getInstallableApps()) {
                        selectedPackages.add(installable.pkg);
                    }
                    installDetailView.refreshButtons();
                    // Focus moves to the first app row when one exists, so OK toggles ticks
                    // straight away.
                    kotlin.Triple firstRow = (kotlin.Triple) kotlin.collections.CollectionsKt.firstOrNull(installDetailView.appRows);
                    if (firstRow != null) {
                        ((LinearLayout) firstRow.getSecond()).requestFocus();
                    }
                    installDetailView.activity.showMessage("自选模式：按 OK 勾选或取消应用，选好后按上方按钮安装", 2800L);
                }
                break;
        }
    }
}
