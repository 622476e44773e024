/*
 * Runs one of eleven main-activity UI updates chosen by step, as a Function0 whose invoke() returns
 * Unit. The event poller posts steps 1 to 4 to the main thread through Dispatcher.runOnMain, and
 * button listeners pass steps 9 and 10 as follow-ups. Steps 1 and 4 set the activity's connected
 * flag and step 2 reacts to a phone joining the push page. The remaining steps refresh the clock,
 * theme or status, fade the toast, start an APK count, or confirm a new push code or device name.
 */
package app.mirolin.ui;

import android.view.View;

import app.network.Dispatcher;
import app.network.Prefs;
import app.mirolin.MainActivity;
import app.mirolin.ui2.PushPairingView;
import install.BackgroundTask;
import kotlin.Unit;
import ui.Theme;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ConnectionTask implements Function0 {

    /**
     * Values 0 to 9 each have a branch; anything else shows the device-name toast.
     */
    private final int step;
    private final MainActivity activity;

    public ConnectionTask(MainActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        PushPairingView pushPage = null;
        MainActivity activity = this.activity;
        switch (step) {
            case 0: {
                activity.updateClock();
                return Unit.INSTANCE;
            }
            case 1:
                // Marks the server connected and redraws the status; unlike step 4, it does not
                // check the old value first.
                activity.connected = Boolean.TRUE;
                activity.refreshStatus();
                return Unit.INSTANCE;
            case 2: {
                // The time of the connected event is stamped even when no push page exists yet.
                activity.phoneConnectedAt = System.currentTimeMillis();
                Object page = activity.pages.get(Tab.PUSH);
                // The PUSH page is used only if the pages map holds a PushPairingView for it; if
                // it is absent or a different view, the UI update is skipped.
                if (page instanceof PushPairingView) {
                    pushPage = (PushPairingView) page;
                }
                if (pushPage != null) {
                    // Phone connected: show that an app is being picked
                    pushPage.statusDot.setColorAndActive(Theme.colorSuccess, true);
                    pushPage.statusLabel.setText("手机已连接，正在挑选应用…");
                    pushPage.statusLabel.setTextColor(Theme.colorSuccess);
                    // Any pending task stored in statusResetTask is cancelled before a new one is
                    // scheduled 45000 ms out, so repeated connected events leave only one pending
                    // BackgroundTask step 4.
                    Dispatcher.cancel(pushPage.statusResetTask);
                    pushPage.statusResetTask = Dispatcher.postDelayed(45000L, new BackgroundTask(4, pushPage));
                    // The toast appears only while the push page's root layout is shown.
                    if (pushPage.rootLayout.getVisibility() == View.VISIBLE) {
                        pushPage.activity.showMessage("检测到手机已连接推送页，正在为你挑选应用", 2800L);
                    }
                }
                return Unit.INSTANCE;
            }
            case 3:
                // Registers the device again with no follow-up; the poller posts this after a
                // 404 from the events endpoint.
                MainActivity.registerDevice(activity, null, 3);
                return Unit.INSTANCE;
            case 4:
                Boolean connected = activity.connected;
                // Only a change to FALSE triggers refreshStatus, so the poller's repeated failures
                // do not redraw every time; null, meaning not yet known, counts as a change.
                if (!Intrinsics.areEqual(connected, Boolean.FALSE)) {
                    activity.connected = Boolean.FALSE;
                    activity.refreshStatus();
                }
                return Unit.INSTANCE;
            case 5: {
                activity.applyTheme(null);
                return Unit.INSTANCE;
            }
            case 6: {
                activity.refreshStatus();
                return Unit.INSTANCE;
            }
            case 7: {
                View toast = activity.toastWrap;
                if (toast != null) {
                    // Fades the toast container out while lifting it 16 dp over 220 ms; if
                    // toastWrap is unset, the uninitialized-property error is thrown instead.
                    toast.animate().alpha(0.0f).translationY(-Theme.dpToFloatPx(16)).setDuration(220L).start();
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("toastWrap");
                throw null;
            }
            case 8: {
                // Counts APK files off the main flow with PreflightTask step 0 and hands the count
                // to ResultHandler along with the activity.
                Dispatcher.runAsync(new PreflightTask(0), new ResultHandler(0, activity));
                return Unit.INSTANCE;
            }
            case 9: {
                activity.showMessage("推送码已更换，旧码立即失效", 2800L);
                return Unit.INSTANCE;
            }
            default:
                MainActivity.showMessage(activity, LayoutUtils.concat3("已将这台设备命名为「", Prefs.tvName(), "」"));
                return Unit.INSTANCE;
        }
    }

}
