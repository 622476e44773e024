/*
 * Fades the TextView in over 140 ms when given true and out when given false, then returns
 * kotlin.Unit.INSTANCE; both kinds behave the same. The argument must be a non-null Boolean, or the cast or
 * unboxing throws.
 */
package app.mirolin.ui2;

import android.widget.TextView;
import kotlin.jvm.functions.Function1;

public final class AlphaFadeCallback implements Function1 {
    public final int kind;
    public final TextView target;

    public AlphaFadeCallback(TextView target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        Object unit = kotlin.Unit.INSTANCE;
        TextView target = this.target;
        boolean visible = ((Boolean) obj).booleanValue();
        switch (kind) {
            case 0:
                target.animate().alpha(visible ? 1.0f : 0.0f).setDuration(140).start();
                break;
            default:
                target.animate().alpha(visible ? 1.0f : 0.0f).setDuration(140).start();
                break;
        }
        return unit;
    }
}
