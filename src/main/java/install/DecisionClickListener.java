/*
 * Forwards a fixed decision to PushDialog.respond: kind 0 sends "accept", kind 1 sends "reject",
 * and any other kind sends "block".
 */
package install;

import android.view.View;

/** PushDialog 中接受 / 拒绝 / 屏蔽的点击回调。 */
public final class DecisionClickListener implements View.OnClickListener {
    public final int kind;
    public final PushDialog pushDialog;

    public DecisionClickListener(PushDialog pushDialog, int kind) {
        this.kind = kind;
        this.pushDialog = pushDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.pushDialog.respond("accept");
                return;
            case 1:
                this.pushDialog.respond("reject");
                return;
            // Every kind other than 0 or 1, negatives included, ends here.
            default:
                this.pushDialog.respond("block");
                return;
        }
    }
}
