/*
 * Handles the end of the API requests started by ActionClickListener: mode 0 for unblock and any
 * other mode for removal. On success it clears the matching pending key on PushPairingView,
 * reloads the activity's lists and shows a notice that names the label. On a Failure it does nothing. The
 * pending key then stays set, so the next press on the same item sends the request again at once,
 * without a new prompt.
 */
package app.mirolin.ui2;

import app.mirolin.MainActivity;

import kotlin.Result.Failure;
import kotlin.Unit;
import base.Result;
import kotlin.jvm.functions.Function1;

public final class ApiResultCallback implements Function1 {
    public final int mode;
    public final PushPairingView owner;
    public final String label;

    public ApiResultCallback(PushPairingView owner, String label, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.label = label;
    }

    @Override
    public final Object invoke(Object o) {
        int mode = this.mode;
        Result result = (Result) o;
        switch (mode) {
            case 0:
                {
                    // Unblock request finished.
                    Object value = result.value;
                    // Success is decided only by whether the wrapped value is a Failure.
                    if (!(value instanceof Failure)) {
                        PushPairingView owner = this.owner;
                        owner.pendingUnblock = null;
                        MainActivity activity = owner.activity;
                        MainActivity.registerDevice(activity, null, 3);
                        MainActivity.showMessage(activity, "已解除拉黑「" + label + "」");
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    // Removal request finished.
                    Object value = result.value;
                    if (!(value instanceof Failure)) {
                        PushPairingView owner = this.owner;
                        // The key is cleared before the lists reload, so a rebuilt row starts out
                        // unarmed.
                        owner.pendingRemoval = null;
                        MainActivity activity = owner.activity;
                        MainActivity.registerDevice(activity, null, 3);
                        MainActivity.showMessage(activity,
                                "已移除「" + label
                                + "」，后续推送需要确认");
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
