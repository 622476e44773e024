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

    public AlphaFadeCallback(TextView textView, int i) {
        this.kind = i;
        this.target = textView;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        Object unit = kotlin.Unit.INSTANCE;
        TextView textView = this.target;
        boolean booleanValue = ((Boolean) obj).booleanValue();
        switch (i) {
            case 0:
                textView.animate().alpha(booleanValue ? 1.0f : 0.0f).setDuration(140).start();
                break;
            default:
                textView.animate().alpha(booleanValue ? 1.0f : 0.0f).setDuration(140).start();
                break;
        }
        return unit;
    }
}
