/*
 * Unwraps a result held in base.Result.value and forwards it to callback, treating a value of type kotlin.Result.Failure as
 * failure. Kind 0 converts uninstall output into a boolean, which is false when there is no
 * output. Kind 1 records the install status on the shared static Installer.state, notifies
 * listeners, and then calls back. Other kinds forward a Drawable only when one is present.
 */
package app.adb;

import android.graphics.drawable.Drawable;
import kotlin.jvm.functions.Function1;

public final class ResponseHandler implements Function1 {
    public final int kind;
    public final Function1 callback;

    public ResponseHandler(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object wrapped) {
        switch (kind) {
        case 0:
            Object output = ((base.Result) wrapped).value;
            String text = output instanceof kotlin.Result.Failure ? null : (String) output;
            // The value passed to the callback is the result of StringsKt.contains with "Success"; it is
            // always false when the output is missing.
            boolean ok = text != null && kotlin.text.StringsKt.contains(text, "Success", false);
            callback.invoke(ok);
            return kotlin.Unit.INSTANCE;
        case 1:
            Object result = ((base.Result) wrapped).value;
            // A failed status check is recorded as UNAVAILABLE rather than left unchanged.
            InstallStatus status = result instanceof kotlin.Result.Failure ? InstallStatus.UNAVAILABLE : (InstallStatus) result;
            Installer.state = status;
            Installer.notifyListeners();
            // The callback receives the value read back from Installer.state.
            callback.invoke(Installer.state);
            return kotlin.Unit.INSTANCE;
        default:
            Object value = ((base.Result) wrapped).value;
            Drawable icon = value instanceof kotlin.Result.Failure ? null : (Drawable) value;
            // On failure the callback is never called.
            if (icon != null) {
                callback.invoke(icon);
            }
            return kotlin.Unit.INSTANCE;
        }
    }
}
