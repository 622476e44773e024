/*
 * Reacts to a boolean passed to invoke: kind 0 updates the InstallDetailView footer text, and any
 * other kind recolours a TextView.
 */
package install;

import android.widget.TextView;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ToggleTextCallback implements Function1 {
    public final int kind;
    public final int offValue;
    public final int onValue;
    public final Object target;

    /**
     * Parameter order is target, onValue, offValue, kind, which differs from the field order.
     */
    public ToggleTextCallback(Object target, int onValue, int offValue, int kind) {
        this.kind = kind;
        this.target = target;
        this.onValue = onValue;
        this.offValue = offValue;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                InstallDetailView installDetailView = (InstallDetailView) this.target;
                // True writes the two ints as "onValue / offValue" plus a hint that depends on
                // selectionMode; false clears the footer. A null footer never reaches setText.
                if (((Boolean) value).booleanValue()) {
                    TextView footer = installDetailView.footerLabel;
                    if (footer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("footerLabel");
                        throw null;
                    }
                    footer.setText(this.onValue + " / " + this.offValue + (installDetailView.selectionMode ? " · OK 切换勾选" : " · OK 单独安装或打开"));
                } else {
                    TextView footer = installDetailView.footerLabel;
                    if (footer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("footerLabel");
                        throw null;
                    }
                    footer.setText("");
                }
                return kotlin.Unit.INSTANCE;
            default:
                boolean focused = ((Boolean) value).booleanValue();
                ((TextView) this.target).setTextColor(focused ? this.onValue : this.offValue);
                return kotlin.Unit.INSTANCE;
        }
    }
}
