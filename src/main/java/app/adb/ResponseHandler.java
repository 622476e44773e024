/*
 * Unwraps a result held in m.e_2.a and forwards it to callback, treating a value of type m.d_2 as
 * failure. Kind 0 converts uninstall output into a boolean, which is false when there is no
 * output. Kind 1 records the install status on the shared static Installer.state, notifies
 * listeners, and then calls back. Other kinds forward a Drawable only when one is present.
 */
package app.adb;

import android.graphics.drawable.Drawable;

public final class ResponseHandler implements v.b_2 {
    public final int kind;
    public final v.b_2 callback;

    public ResponseHandler(v.b_2 cb, int kind) {
        this.kind = kind;
        this.callback = cb;
    }

    @Override
    public Object c(Object x) {
        switch (kind) {
        case 0:
            Object output = ((m.e_2) x).a;
            String str = output instanceof m.d_2 ? null : (String) output;
            // The value passed to the callback is the result of z.d_2.U with "Success"; it is
            // always false when the output is missing.
            boolean ok = str != null && z.d_2.U(str, "Success", false);
            callback.c(ok);
            return m.h_2.c;
        case 1:
            Object result = ((m.e_2) x).a;
            // A failed status check is recorded as UNAVAILABLE rather than left unchanged.
            InstallStatus status = result instanceof m.d_2 ? InstallStatus.UNAVAILABLE : (InstallStatus) result;
            Installer.state = status;
            Installer.notifyListeners();
            // The callback receives the value read back from Installer.state.
            callback.c(Installer.state);
            return m.h_2.c;
        default:
            Object value = ((m.e_2) x).a;
            Drawable icon = value instanceof m.d_2 ? null : (Drawable) value;
            // On failure the callback is never called.
            if (icon != null) {
                callback.c(icon);
            }
            return m.h_2.c;
        }
    }
}
