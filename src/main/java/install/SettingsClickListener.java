/*
 * Handles clicks, and its mode picks both the type of the object stored in target and the action
 * taken. On a PermissionScreen it opens the settings page for allowing installs from unknown
 * sources. On an AppListPage it shows loading and starts a PreflightTask whose outcome goes to a
 * HomePageBuilder. On a SettingsScreen it moves focus. The type of target must match the mode, or the
 * click throws ClassCastException.
 */
package install;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.mirolin.MainActivity;

import app.mirolin.ui.PreflightTask;

import app.mirolin.ui2.HomePageBuilder;
import app.mirolin.ui2.AppListPage;
import app.mirolin.ui2.SettingsScreen;

import app.network.Dispatcher;

import kotlin.Result.Failure;
import kotlin.Unit;

public final class SettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public SettingsClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        switch (this.mode) {
            case 0: {
                PermissionScreen screen = (PermissionScreen) target;
                // The flag is set before any launch attempt, so it stays true even when no
                // settings screen opens.
                screen.settingsRequested = true;
                int sdk = Build.VERSION.SDK_INT;
                Object result = Unit.INSTANCE;
                MainActivity activity = screen.activity;
                boolean failed;
                // API 26 and later have a per-app page for unknown-source installs, keyed here by
                // this app's package. Older versions only have the global security settings page.
                if (sdk >= Build.VERSION_CODES.O) {
                    Object attempt;
                    try {
                        activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                                Uri.parse("package:" + activity.getPackageName())));
                        attempt = result;
                    } catch (Throwable e) {
                        attempt = new Failure(e);
                    }
                    failed = attempt instanceof Failure;
                } else {
                    Object attempt;
                    try {
                        activity.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                        attempt = result;
                    } catch (Throwable e) {
                        attempt = new Failure(e);
                    }
                    failed = attempt instanceof Failure;
                }
                // Fall back to the general settings screen, then to a hint.
                if (failed) {
                    // result still holds Unit at this point. It becomes a Failure only if the
                    // general settings launch also throws, and only then is the toast shown with
                    // duration 2800.
                    try {
                        activity.startActivity(new Intent("android.settings.SETTINGS"));
                    } catch (Throwable e) {
                        result = new Failure(e);
                    }
                    if (result instanceof Failure) {
                        activity.showMessage("\u6253\u4e0d\u5f00\u7cfb\u7edf\u8bbe\u7f6e\uff0c\u8bf7\u7528\u9065\u63a7\u5668\u7684\u8bbe\u7f6e\u952e\u8fdb\u5165 \u203a \u5b89\u5168 \u203a \u672a\u77e5\u6765\u6e90",
                                2800L);
                    }
                }
                return;
            }
            case 1: {
                AppListPage page = (AppListPage) target;
                page.showLoading();
                Dispatcher.runAsync(new PreflightTask(11), new HomePageBuilder(page, 1));
                return;
            }
            default: {
                // Focuses whatever findFocusable returns from the screen's root view. A null
                // result leaves focus unchanged.
                View focusTarget = SettingsScreen.findFocusable(((SettingsScreen) target).root);
                if (focusTarget != null) {
                    focusTarget.requestFocus();
                }
                return;
            }
        }
    }
}
