/*
 * Handles one step of replacing the installed app for a DownloadTask, chosen by mode: start a
 * silent uninstall of the old version, re-enqueue the task, report that the silent uninstall
 * succeeded, or launch the app and close the page. Mode 0 wires the others together by passing a
 * mode 2 instance and a mode 0 PackageActionHandler into a ResultCallback for
 * Installer.uninstall.
 */
package install;

import app.adb.DownloadTask;
import app.adb.Installer;

import app.mirolin.MainActivity;

import app.mirolin.ui.AppUtils;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import app.mirolin.ui2.ResultCallback;

public final class UninstallOldVersion implements Function0 {
    public final int mode;
    public final DownloadTask task;
    public final InstallProgressPage page;

    public UninstallOldVersion(InstallProgressPage page, DownloadTask task, int mode) {
        this.mode = mode;
        this.page = page;
        this.task = task;
    }

    @Override
    public final Object invoke() {
        DownloadTask task = this.task;
        InstallProgressPage page = this.page;
        switch (this.mode) {
            case 0: {
                MainActivity.showMessage(page.activity,
                        "\u6b63\u5728\u5378\u8f7d\u65e7\u7248\u5e76\u51c6\u5907\u91cd\u88c5 " + task.title + "\u2026");
                PackageActionHandler onManualUninstall = new PackageActionHandler(page, 0);
                UninstallOldVersion onUninstalled = new UninstallOldVersion(page, task, 2);
                String packageName = task.packageName();
                // An empty package name skips the uninstall entirely, even though the progress
                // message above has already been shown.
                if (packageName.length() != 0) {
                    Installer.uninstall(packageName,
                            new ResultCallback(task, onUninstalled, onManualUninstall, packageName));
                }
                return Unit.INSTANCE;
            }
            case 1:
                // Mode 1 retries a single task by enqueueing a fresh copy with the same fields,
                // wrapped in a one-element list.
                page.selectedTask = null;
                Installer.enqueue(AppUtils.singletonListOf(new DownloadTask(task.remoteInfo, task.file,
                        task.title, task.source, task.pushId, task.installCode)));
                return Unit.INSTANCE;
            case 2: {
                page.selectedTask = null;
                String message = "\u5df2\u9759\u9ed8\u5378\u8f7d\u65e7\u7248\uff0c\u6b63\u5728\u91cd\u65b0\u5b89\u88c5 "
                        + task.title;
                MainActivity.showMessage(page.activity, message);
                return Unit.INSTANCE;
            }
            // Any mode other than 0, 1 or 2 opens the installed app by its package name and then
            // closes the progress page.
            default:
                AppUtils.launchApp(page.activity, task.packageName(), task.title);
                page.activity.dismissOverlay(page);
                return Unit.INSTANCE;
        }
    }
}
