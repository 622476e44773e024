/*
 * Turns an action object into a click listener: every click calls action.b() and ignores its
 * result. All three kinds run the same call, so kind never changes what a click does.
 */
package app.mirolin.ui2;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
    public final v.a_2 action;
    public final int kind;

    public ActionClickListener2(v.a_2 action, int i) {
        this.kind = i;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.action.b();
                return;
            case 1:
                this.action.b();
                return;
            default:
                this.action.b();
                return;
        }
    }
}
