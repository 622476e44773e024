/*
 * Handles the main activity's buttons, and mode picks one of four actions. Mode 0 opens settings
 * or first recovers installs or the connection. Mode 1 opens system settings with fallbacks, mode
 * 2 registers the device through an async call, and any higher mode cycles the device name through
 * a fixed room-name list and then registers the device again.
 */
package app.mirolin.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.adb.Installer;
import app.network.Dispatcher;
import app.network.Prefs;
import app.mirolin.MainActivity;
import app.mirolin.ui2.PushPairingView;

import kotlin.Result.Failure;
import base.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/** Button listener for the main activity; {@code mode} selects the action. */
public final class MainButtonListener implements View.OnClickListener {

    /**
     * Set to 1 by the TextView constructor; values above 2 reach the name-cycling branch.
     */
    private final int mode;
    private final MainActivity activity;

    /**
     * The button argument is not stored; this constructor always selects mode 1.
     */
    public MainButtonListener(TextView button, MainActivity activity) {
        this.mode = 1;
        this.activity = activity;
    }

    public MainButtonListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                // Unfinished installer tasks come first and show the progress page. Otherwise a
                // connection known to be down (FALSE, not null) triggers a reconnect, and only a
                // connected or unknown state opens the settings tab.
                if (Installer.hasUnfinishedTasks()) {
                    activity.showInstallProgress();
                    return;
                } else if (Intrinsics.areEqual(activity.connected, Boolean.FALSE)) {
                    activity.showMessage("正在重新连接服务器…", 2800L);
                    MainActivity.registerDevice(activity, null, 3);
                    return;
                } else {
                    activity.switchTab(Tab.SETTINGS, true);
                    return;
                }
            }
            case 1: {
                Object unit = Unit.INSTANCE;
                Object result;
                // Developer settings are tried first; if startActivity throws, for example because
                // no activity handles the action, the error is captured as a Failure rather than
                // propagated.
                try {
                    activity.startActivity(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                    result = unit;
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                // Fall back to the general settings screen, then to a hint
                if (Result.exceptionOrNull(result) != null) {
                    try {
                        activity.startActivity(new Intent("android.settings.SETTINGS"));
                    } catch (Throwable th) {
                        unit = new Failure(th);
                    }
                    // unit holds the second attempt's result: it stays Unit if general settings
                    // opened, so the remote-control hint appears only when both intents failed.
                    if (Result.exceptionOrNull(unit) != null) {
                        activity.showMessage("请按遥控器主页键进入电视系统设置", 2800L);
                    }
                }
                return;
            }
            case 2:
                // Registers the device through Dispatcher.runAsync; the result goes to
                // AppRowHandler, which is given ConnectionTask step 9 to run.
                Dispatcher.runAsync(new DeviceRegisterCall(true), new AppRowHandler(activity, new ConnectionTask(activity, 9), 0));
                return;
            default:
                String currentName = Prefs.tvName();
                List entries = PushPairingView.ROOM_NAMES;
                // Moves to the next room name and wraps at the end; with three names and the
                // current one at index 2, (2+1)%3 picks index 0, and a name not in the list gives
                // indexOf -1 and so index 0.
                String nextName = (String) entries.get((entries.indexOf(currentName) + 1) % entries.size());
                Intrinsics.checkNotNullParameter(nextName, "nextName");
                Prefs.preferences().edit().putString("tvName", nextName).apply();
                // ConnectionTask step 10 is the follow-up, which toasts the new name.
                MainActivity.registerDevice(activity, new ConnectionTask(activity, 10), 1);
                return;
        }
    }
}
