/*
 * Turns an action object into a click listener: every click calls action.b() and ignores its
 * result. All three kinds run the same call, so kind never changes what a click does.
 */
package app.mirolin.ui2;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
    public final functions.Action action;
    public final int kind;

    public ActionClickListener2(functions.Action action, int i) {
        this.kind = i;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.action.call();
                return;
            case 1:
                this.action.call();
                return;
            default:
                this.action.call();
                return;
        }
    }
}
