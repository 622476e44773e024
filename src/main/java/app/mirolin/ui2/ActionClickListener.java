/*
 * Handles clicks for three two-press actions chosen by mode: removing a name entry (0), unblocking
 * a name (1) and uninstalling a local app from its info card (any other mode). The first press
 * records the pending item and turns the status text into a prompt. A second press on the same
 * item carries out the action. For 0 and 1 that means an async RemoteTask with an
 * ApiResultCallback, and for the card it means Installer.uninstall. Pending keys are
 * single fields on PushPairingView, so arming one item replaces any item armed before it.
 */
package app.mirolin.ui2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolin.MainActivity;
import app.network.Dispatcher;
import app.adb.RemoteTask;
import app.adb.Installer;
import ui.Theme;
import kotlin.jvm.internal.Intrinsics;
import app.mirolin.ui.AppRowHandler;
import app.mirolin.ui.LayoutUtils;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object arg;
    public final TextView statusView;
    public final Object extra;

    /**
     * Card constructor, which sets mode 2: arg holds the activity and extra holds the actions row
     * that is later passed to AppRowHandler.
     */
    public ActionClickListener(AppInfoCard holder, TextView statusView, MainActivity activity, LinearLayout actionsRow) {
        this.mode = 2;
        this.owner = holder;
        this.statusView = statusView;
        this.arg = activity;
        this.extra = actionsRow;
    }

    @Override
    public final void onClick(View it) {
        Object extra = this.extra;
        Object arg = this.arg;
        TextView statusTextView = statusView;
        Object owner = this.owner;
        switch (this.mode) {
            case 0:
                {
                    PushPairingView pairingView = (PushPairingView) owner;
                    String key = (String) arg;
                    String label = (String) extra;
                    // Suppose pendingRemoval is "a". A press on "a" sends the request, while a
                    // press on "b" arms "b" and shows the prompt again. The key is cleared only by
                    // ApiResultCallback on success or by a declined ResultCallback.
                    if (Intrinsics.areEqual(pairingView.pendingRemoval, key)) {
                        // Request kind 4 is paired with ApiResultCallback mode 1, which takes that
                        // class's removal branch; the mode numbers of the two classes differ.
                        Dispatcher.runAsync(new RemoteTask(key, 4), new ApiResultCallback(pairingView, label, 1));
                    } else {
                        pairingView.pendingRemoval = key;
                        statusTextView.setText(LayoutUtils.concat3("再按一次移除「", label, "」"));
                        statusTextView.setTextColor(Theme.colorWarning);
                    }
                    return;
                }
            case 1:
                {
                    PushPairingView pairingView = (PushPairingView) owner;
                    String key = (String) arg;
                    if (Intrinsics.areEqual(pairingView.pendingUnblock, key)) {
                        // Request kind 3 is paired with ApiResultCallback mode 0, its unblock
                        // branch.
                        Dispatcher.runAsync(new RemoteTask(key, 3), new ApiResultCallback(pairingView, (String) extra, 0));
                    } else {
                        pairingView.pendingUnblock = key;
                        statusTextView.setText("再按一次解除拉黑");
                        statusTextView.setTextColor(Theme.colorAccent);
                    }
                    return;
                }
            default:
                {
                    // 第一次点击仅提示确认，第二次点击才真正卸载。
                    AppInfoCard card = (AppInfoCard) owner;
                    LocalApp app = card.app;
                    // uninstallArmed on the card works as the armed flag, and nothing here clears it.
                    if (!card.uninstallArmed) {
                        card.uninstallArmed = true;
                        statusTextView.setText(LayoutUtils.concat3("确认卸载 ", app.label, "？再按一次"));
                    } else {
                        MainActivity activity = (MainActivity) arg;
                        // The card is dismissed before the uninstall starts; AppRowHandler
                        // receives the activity, the card and the actions row to handle the
                        // outcome.
                        activity.dismissOverlay(card);
                        Installer.uninstall(app.packageName, new AppRowHandler(activity, card, (LinearLayout) extra));
                    }
                    return;
                }
        }
    }

    /**
     * Constructor for modes 0 and 1: arg is the item key and extra is its display label.
     */
    public ActionClickListener(PushPairingView pairingView, String key, TextView statusView, String label, int mode) {
        this.mode = mode;
        owner = pairingView;
        arg = key;
        this.statusView = statusView;
        extra = label;
    }
}
