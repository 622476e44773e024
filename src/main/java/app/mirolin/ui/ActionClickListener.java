/*
 * Routes clicks from many views through one listener class. The constructor fixes a target, a
 * payload and a kind, and onClick casts target and payload to the types that kind expects before
 * it acts. The actions switch tabs, launch or retry install tasks, flip the push trust flag and
 * the push-enabled setting, queue local APK files for install, dismiss overlays and submit search
 * queries. Each caller must pair kind with matching target and payload types, because a mismatch
 * only shows up as a ClassCastException at click time.
 */
package app.mirolin.ui;

import android.view.View;

import app.adb.DownloadTask;
import app.adb.Installer;
import app.adb.TaskState;
import app.network.AppInfo;
import app.network.Prefs;
import app.mirolin.MainActivity;
import app.mirolin.ui2.ApkEntry;
import app.mirolin.ui2.InstallDialog;
import app.mirolin.ui2.InstallPage;
import app.mirolin.ui2.LocalApp;
import app.mirolin.ui2.PushPairingView;
import app.mirolin.ui2.SearchPanel;
import app.mirolin.ui2.SilentInstallGuideCard;
import install.InstallDetailView;
import install.InstallProgressPage;
import install.PushDialog;
import ui.ToggleSwitchView;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * Click listener shared by several views; {@code kind} selects the action.
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; any value other than 0 to 9 reaches the default branch.
     */
    private final int kind;
    /**
     * Receiver of the action (activity, page, dialog or panel), cast according to kind; only the
     * default branch reads it as the AppInfo being searched.
     */
    private final Object target;
    /**
     * Data for the action, cast according to kind; in the default branch it holds the SearchPanel
     * instead, the reverse of kind 9.
     */
    private final Object payload;

    public ActionClickListener(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                Tab tab = (Tab) payload;
                MainActivity activity = (MainActivity) target;
                activity.switchTab(tab, true);
                return;
            }
            case 1: {
                DownloadTask task = (DownloadTask) payload;
                InstallProgressPage page = (InstallProgressPage) target;
                // The clicked task is recorded before branching and cleared only on the
                // failed-task path, so a task in any other state stays selected.
                page.selectedTask = task;
                // A finished task with a non-empty display title is launched by that title; tasks
                // that are neither DONE nor FAILED are only selected.
                if (task.state == TaskState.DONE && task.packageName().length() > 0) {
                    AppUtils.launchApp(page.activity, task.packageName(), task.title);
                    return;
                }
                if (task.state == TaskState.FAILED) {
                    // The failed task is deselected because it is not reused; a new task with the
                    // same app, file, title, source and URLs is queued in its place.
                    page.selectedTask = null;
                    // Retry with a fresh task built from the failed one
                    DownloadTask retry = new DownloadTask(task.remoteInfo, task.file, task.title, task.source,
                            task.pushId, task.installCode);
                    // Only the new task is enqueued, as a one-element list; nothing here changes
                    // the failed task's own state.
                    Installer.enqueue(AppUtils.singletonListOf(retry));
                    return;
                }
                return;
            }
            case 2: {
                PushDialog dialog = (PushDialog) target;
                ToggleSwitchView trustToggle = (ToggleSwitchView) payload;
                // Negates the dialog's trustSource flag and pushes the new value to the toggle, so
                // the stored flag and the switch stay in step.
                boolean trusted = !dialog.trustSource;
                dialog.trustSource = trusted;
                trustToggle.setOn(trusted);
                return;
            }
            case 3:
                ((InstallDetailView) target).onAppClicked((AppInfo) payload);
                return;
            case 4: {
                SilentInstallGuideCard guideCard = (SilentInstallGuideCard) payload;
                MainActivity activity = (MainActivity) target;
                activity.dismissOverlay(guideCard);
                return;
            }
            case 5: {
                LocalApp localApp = (LocalApp) payload;
                AppUtils.launchApp(((InstallPage) target).activity, localApp.packageName, localApp.label);
                return;
            }
            case 6: {
                String folderName;
                ApkEntry entry = (ApkEntry) payload;
                MainActivity activity = ((InstallPage) target).activity;
                File file = entry.file;
                // The source label is a USB or local prefix followed by the APK's parent folder
                // name. For a USB file at /storage/X/Download/a.apk, it becomes the USB prefix
                // plus Download. With no parent, or a parent with a null name, only the prefix
                // remains.
                String prefix = entry.fromUsb ? "U 盘 · " : "本机 · ";
                File parent = file.getParentFile();
                if (parent == null || (folderName = parent.getName()) == null) {
                    folderName = "";
                }
                String source = prefix.concat(folderName);
                // Wraps the local file in a task with no app record, download URL or icon URL; the
                // trailing 48 goes to that constructor as is.
                List tasks = AppUtils.singletonListOf(
                        new DownloadTask(null, file, entry.label, source, null, null, 48));
                activity.queueInstall(tasks, true);
                return;
            }
            case 7: {
                InstallDialog dialog = (InstallDialog) payload;
                MainActivity activity = (MainActivity) target;
                // The dialog is closed before queuing, then a local-file task is built as in kind
                // 6, but with a fixed USB or local source label instead of one taken from the
                // folder.
                activity.dismissOverlay(dialog);
                ApkEntry entry = dialog.fileInfo;
                File file = entry.file;
                String source = entry.fromUsb ? "U 盘安装包" : "本地安装包";
                activity.queueInstall(AppUtils.singletonListOf(
                        new DownloadTask(null, file, entry.label, source, null, null, 48)), true);
                return;
            }
            case 8: {
                // Stores the opposite of the current push setting under pushEnabled.
                boolean enabled = !Prefs.isPushEnabled();
                Prefs.preferences().edit().putBoolean("pushEnabled", enabled).apply();
                MainActivity activity = (MainActivity) target;
                Thread thread = activity.pushThread;
                // Interrupts any running push thread and clears the reference either way; a new
                // listener starts only while the activity is resumed.
                if (thread != null) {
                    thread.interrupt();
                }
                activity.pushThread = null;
                if (activity.resumed) {
                    activity.startPushListener();
                }
                ((PushPairingView) payload).refreshContent();
                // The message is chosen by reading the setting back after the write, and it is
                // shown for 2800 ms.
                activity.showMessage(Prefs.isPushEnabled() ? "已开启接收远程推送" : "已暂停接收远程推送", 2800L);
                return;
            }
            case 9: {
                // optString does not return null for a missing key, so the not-null check passes
                // and the value goes to submitQuery unchanged.
                String code = ((JSONObject) payload).optString("code");
                Intrinsics.checkNotNullExpressionValue(code, "optString(...)");
                ((SearchPanel) target).submitQuery(code);
                return;
            }
            default:
                // Here target is the AppInfo and payload the SearchPanel; an app whose code is
                // null submits nothing.
                String code = ((AppInfo) target).code;
                if (code != null) {
                    ((SearchPanel) payload).submitQuery(code);
                    return;
                }
                return;
        }
    }
}
