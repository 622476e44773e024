/*
 * Runs one of several settings-screen maintenance jobs, chosen by an integer code fixed at
 * construction, through the host SettingsScreen's activity. Codes 1 and 3 chain with
 * SettingsResultCallback. Code 1 submits a code-2 deletion job to the Dispatcher with callback 1, which
 * shows the freed size and then submits a code-3 scan whose default callback updates the storage
 * summary. Codes 2 and 3 return a Long and a Pair for those callbacks; the rest return
 * Unit.
 */
package app.mirolin.ui2;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.mirolin.MainActivity;

import app.mirolin.ui.AppUtils;
import app.network.Dispatcher;
import app.network.Prefs;

import java.io.File;

import kotlin.Pair;
import kotlin.Result.Failure;
import base.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MaintenanceAction implements Function0 {
    /**
     * Picks the branch in invoke: 0 to 4 each have their own job, and any other value falls
     * through to the screen refresh.
     */
    public final int action;
    public final SettingsScreen host;

    public MaintenanceAction(SettingsScreen screen, int action) {
        this.action = action;
        this.host = screen;
    }

    @Override
    public final Object invoke() {
        long totalSize = 0;
        SettingsScreen screen = this.host;
        switch (this.action) {
            case 0:
                // Cycles the theme setting: auto -> always light -> always dark -> auto
                int value = (AppUtils.coerceInInt(Prefs.preferences().getInt("theme", 0), 0, 2) + 1) % 3;
                Prefs.preferences().edit().putInt("theme", AppUtils.coerceInInt(value, 0, 2)).apply();
                MainActivity activity = screen.activity;
                // The value is read back after the write so the label matches what was stored.
                int theme = AppUtils.coerceInInt(Prefs.preferences().getInt("theme", 0), 0, 2);
                String themeLabel = theme != 1 ? theme != 2 ? "自动 · 19 点后深色" : "始终深色" : "始终浅色";
                activity.applyTheme(themeLabel);
                return Unit.INSTANCE;
            case 1:
                // The Long this job returns reaches SettingsResultCallback code 1.
                Dispatcher.runAsync(new MaintenanceAction(screen, 2), new SettingsResultCallback(screen, 1));
                return Unit.INSTANCE;
            case 2:
                // Deletes downloaded installers and reports how many bytes were freed
                File[] oldApks = new File(screen.activity.getFilesDir(), "apks").listFiles();
                if (oldApks != null) {
                    for (File apk : oldApks) {
                        // The length is read before delete, while the file still exists.
                        totalSize += apk.length();
                        apk.delete();
                    }
                }
                return Long.valueOf(totalSize);
            case 3:
                // Scans the same directory as code 2 without deleting; a null listing becomes an
                // empty array, which yields (0, 0).
                File[] files = new File(screen.activity.getFilesDir(), "apks").listFiles();
                if (files == null) {
                    files = new File[0];
                }
                long totalBytes = 0;
                for (File file : files) {
                    totalBytes += file.length();
                }
                // Pair of (file count, total bytes), read by the default branch of
                // SettingsResultCallback.
                return new Pair(Integer.valueOf(files.length), Long.valueOf(totalBytes));
            case 4:
                Unit unit = Unit.INSTANCE;
                // From API 26 this opens the per-app unknown-sources screen for this package, and
                // any failure to start it is ignored without a message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        screen.activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + screen.activity.getPackageName())));
                    } catch (Throwable ignored) {
                    }
                } else {
                    // On older versions a launch failure is wrapped in a Failure, so
                    // exceptionOrNull is non-null and a hint message is shown instead.
                    Object outcome;
                    try {
                        screen.activity.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                        outcome = unit;
                    } catch (Throwable e) {
                        outcome = new Failure(e);
                    }
                    if (Result.exceptionOrNull(outcome) != null) {
                        screen.activity.showMessage("请在 设置 › 安全 里打开「未知来源」", 2800L);
                    }
                }
                return unit;
            default:
                // Values refresh only while the screen is shown, and the panel
                // is rebuilt only on the INSTALL page.
                if (screen.root.getVisibility() == View.VISIBLE) {
                    screen.refreshValues();
                    if (screen.currentPage == InstallSection.INSTALL) {
                        screen.rebuildPage(true);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
