/*
 * Routes a click on the install progress page to one of the page's stored actions, picked by mode.
 */
package install;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
    public final int getX;
    public final InstallProgressPage getY;

    public ActionClickListener(InstallProgressPage installProgressPage, int i) {
        this.getX = i;
        this.getY = installProgressPage;
    }

    @Override
    public final void onClick(View view) {
        switch (this.getX) {
            case 0: {
                Function0 action = this.getY.failAct;
                if (action != null) {
                    action.invoke();
                }
                return;
            }
            // Unlike failAct, curClick and btn2Click are called without a null
            // check, so they must be set before the view can be clicked.
            case 1:
                this.getY.curClick.invoke();
                return;
            default:
                this.getY.btn2Click.invoke();
                return;
        }
    }
}
