/*
 * Handles two InstallPage buttons, chosen by kind. Kind 0 asks for storage access in whatever way
 * the running Android version supports. Any other kind queues every pending update from the page's
 * updateMap in a single call.
 */
package app.mirolin.ui2;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.adb.DownloadTask;
import app.mirolin.MainActivity;
import app.network.AppInfo;

import java.util.ArrayList;
import java.util.Map;

public final class FileAccessClickListener implements View.OnClickListener {
    public final int kind;
    public final InstallPage owner;

    public FileAccessClickListener(InstallPage installPage, int kind) {
        this.kind = kind;
        this.owner = installPage;
    }

    @Override
    public final void onClick(View view) {
        InstallPage installPage = this.owner;
        switch (this.kind) {
            case 0:
                Object fallbackAttempt = kotlin.Unit.INSTANCE;
                int sdk = Build.VERSION.SDK_INT;
                MainActivity mainActivity = installPage.activity;
                // From API 30, all-files access is granted in a settings screen. The first intent
                // targets this package's own page. Only if starting it throws is the general list
                // screen tried, and a message appears only when both attempts fail.
                if (sdk >= Build.VERSION_CODES.R) {
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + mainActivity.getPackageName()));
                    Object firstAttempt;
                    try {
                        mainActivity.startActivity(intent);
                        // On success firstAttempt takes fallbackAttempt, which still holds
                        // kotlin.Unit.INSTANCE. fallbackAttempt therefore stays untouched, so the
                        // second check reflects only the fallback attempt.
                        firstAttempt = fallbackAttempt;
                    } catch (Throwable error) {
                        firstAttempt = new kotlin.Result.Failure(error);
                    }
                    if (base.Result.exceptionOrNull(firstAttempt) != null) {
                        // Fall back to the general all-files access screen
                        try {
                            mainActivity.startActivity(new Intent("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"));
                        } catch (Throwable fallbackError) {
                            fallbackAttempt = new kotlin.Result.Failure(fallbackError);
                        }
                        if (base.Result.exceptionOrNull(fallbackAttempt) != null) {
                            installPage.activity.showMessage("请在系统设置里允许 MiroLin 访问所有文件", 2800);
                            return;
                        }
                        return;
                    }
                    return;
                } else if (sdk >= Build.VERSION_CODES.M) {
                    // API 23 to 29 use the runtime READ_EXTERNAL_STORAGE request through
                    // PermissionHelper.
                    PermissionHelper.requestStoragePermission(mainActivity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
                    return;
                } else {
                    // Below API 23, storage permissions are granted at install time, so there is
                    // nothing to request.
                    return;
                }
            default:
                // An empty map queues nothing. Otherwise each AppInfo becomes one DownloadTask
                // labelled "update to" plus its versionName, in the map's iteration order, and the
                // whole list is queued together.
                if (!((Map) installPage.updateMap).isEmpty()) {
                    Iterable<AppInfo> values = ((Map) installPage.updateMap).values();
                    ArrayList tasks = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(values, 10));
                    for (AppInfo appInfo : values) {
                        tasks.add(new DownloadTask(appInfo, null, appInfo.name, "更新到 ".concat(appInfo.versionName), null, appInfo.code, 16));
                    }
                    installPage.activity.queueInstall(tasks, true);
                    return;
                }
                return;
        }
    }
}
