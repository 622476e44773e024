/*
 * Turns an action object into a click listener: every click calls action.invoke() and ignores its
 * result. All three kinds run the same call, so kind never changes what a click does.
 */
package app.mirolin.ui2;

import android.view.View;
import kotlin.jvm.functions.Function0;

public final class RunOnClickListener implements View.OnClickListener {
    public final Function0 action;
    public final int kind;

    public RunOnClickListener(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.action.invoke();
                return;
            case 1:
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
