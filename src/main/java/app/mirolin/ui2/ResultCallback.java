/*
 * One callback class covers three cases chosen by mode, with the stored Objects cast differently
 * in each case. Modes 0 and 1 undo a pending removal or unblock on a PushPairingView screen when
 * the user declines. Mode 2 is set by the install constructor: on confirm it starts an install and finishes
 * the handler, otherwise it shows key as a message on the prompt. The constructor used must match
 * the mode, or the casts fail.
 */
package app.mirolin.ui2;

import android.widget.TextView;

import install.UninstallOldVersion;
import install.PackageActionHandler;
import kotlin.Unit;
import app.adb.DownloadTask;
import app.adb.Installer;
import ui.Theme;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.mirolin.ui.AppUtils;

public final class ResultCallback implements Function1 {
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final Object target;
    public final String key;

    /**
     * Always sets mode 2, so invoke takes the default branch. The task goes in owner, the handler
     * in payload and the prompt in target.
     */
    public ResultCallback(DownloadTask task, UninstallOldVersion handler, PackageActionHandler prompt, String key) {
        mode = 2;
        this.owner = task;
        payload = handler;
        target = prompt;
        this.key = key;
    }

    @Override
    public final Object invoke(Object answer) {
        String key = this.key;
        Object target = this.target;
        Object payload = this.payload;
        Object owner = this.owner;
        int mode = this.mode;
        // The argument must be a Boolean; a null would fail when it is unboxed.
        boolean confirmed = (Boolean) answer;
        switch (mode) {
            case 0:
                // Restore the label when the pending removal was not confirmed.
                if (!confirmed) {
                    PushPairingView pairingView = (PushPairingView) owner;
                    // The label is restored only if this key is still the pending one. If another
                    // item was armed in the meantime, that item's pending state is left alone.
                    if (Intrinsics.areEqual(pairingView.pendingRemoval, key)) {
                        pairingView.pendingRemoval = null;
                        // For example, with payload "Foo" the label becomes "✓ Foo" in the accent
                        // colour again.
                        String text = "✓ " + (String) payload;
                        TextView view = (TextView) target;
                        view.setText(text);
                        view.setTextColor(Theme.colorAccent);
                    }
                }
                return Unit.INSTANCE;
            case 1:
                // Restore the label when the pending unblock was not confirmed.
                if (!confirmed) {
                    PushPairingView pairingView = (PushPairingView) owner;
                    if (Intrinsics.areEqual(pairingView.pendingUnblock, key)) {
                        pairingView.pendingUnblock = null;
                        String text = "⊘ " + (String) payload;
                        TextView view = (TextView) target;
                        view.setText(text);
                        view.setTextColor(Theme.colorWarning);
                    }
                }
                return Unit.INSTANCE;
            default:
                if (confirmed) {
                    DownloadTask task = (DownloadTask) owner;
                    // Passes a one-element list holding a new DownloadTask built from the stored
                    // task's remote info, file, title, source, pushId and installCode.
                    Installer.enqueue(AppUtils.singletonListOf(new DownloadTask(task.remoteInfo, task.file, task.title, task.source, task.pushId, task.installCode)));
                    ((UninstallOldVersion) payload).invoke();
                } else {
                    ((PackageActionHandler) target).invoke(key);
                }
                return Unit.INSTANCE;
        }
    }

    /**
     * Constructor for modes 0 and 1: the label goes in payload and the TextView in target.
     */
    public ResultCallback(PushPairingView pairingView, String key, TextView view, String label, int mode) {
        this.mode = mode;
        owner = pairingView;
        this.key = key;
        target = view;
        payload = label;
    }
}
