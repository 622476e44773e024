/*
 * Routes a click on the install progress page to one of the page's stored actions, picked by mode.
 */
package install;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final InstallProgressPage page;

    public ActionClickListener(InstallProgressPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                Function0 action = this.page.failClick;
                if (action != null) {
                    action.invoke();
                }
                return;
            }
            // Unlike failClick, mainClick and secondClick are called without a null
            // check, so they must be set before the view can be clicked.
            case 1:
                this.page.mainClick.invoke();
                return;
            default:
                this.page.secondClick.invoke();
                return;
        }
    }
}
