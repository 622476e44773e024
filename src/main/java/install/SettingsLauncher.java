/*
 * Runs one install-page action chosen by the mode number given at construction: refresh the page,
 * close it, or open a system settings screen that governs installing apps from unknown sources.
 * Every branch returns Unit.INSTANCE, so callers get no signal of whether settings could be
 * opened, and failures surface only as a toast.
 */
package install;

import android.content.Intent;
import android.net.Uri;

import kotlin.Result.Failure;
import base.Result;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class SettingsLauncher implements Function0 {
    public final int mode;
    public final InstallProgressPage page;

    public SettingsLauncher(InstallProgressPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final Object invoke() {
        InstallProgressPage page = this.page;
        // Modes 1 to 4 and any value outside 0 to 6 all just close the page.
        switch (this.mode) {
            case 0:
                page.refresh();
                return Unit.INSTANCE;
            case 1:
                page.activity.dismissOverlay(page);
                return Unit.INSTANCE;
            case 2:
                page.activity.dismissOverlay(page);
                return Unit.INSTANCE;
            case 3:
                page.activity.dismissOverlay(page);
                return Unit.INSTANCE;
            case 4:
                page.activity.dismissOverlay(page);
                return Unit.INSTANCE;
            case 5: {
                Unit unit = Unit.INSTANCE;
                Object result;
                // startActivity throws when, for example, no activity handles the intent. The
                // Throwable is caught and wrapped in a Failure instead of propagating, and
                // Result.exceptionOrNull then reports it, so the toast hint is shown with duration
                // 2800.
                try {
                    page.activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                            Uri.parse("package:" + page.activity.getPackageName())));
                    result = unit;
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                if (Result.exceptionOrNull(result) != null) {
                    page.activity.showMessage("\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u91cc\u627e\u5230\u300c\u5b89\u88c5\u672a\u77e5\u5e94\u7528\u300d",
                            2800L);
                }
                return unit;
            }
            case 6: {
                Unit unit = Unit.INSTANCE;
                Object result;
                try {
                    // Mode 6 opens the general security settings page, with no package in the
                    // intent, and handles failure the same way.
                    page.activity.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                    result = unit;
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                if (Result.exceptionOrNull(result) != null) {
                    page.activity.showMessage("\u8bf7\u5728 \u8bbe\u7f6e \u203a \u5b89\u5168 \u91cc\u6253\u5f00\u300c\u672a\u77e5\u6765\u6e90\u300d",
                            2800L);
                }
                return unit;
            }
            default:
                page.activity.dismissOverlay(page);
                return Unit.INSTANCE;
        }
    }
}
