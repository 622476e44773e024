/*
 * Base class for the per-tab pages kept in the activity's page map. Subclasses supply the layout,
 * the focus target and the onShown hook. focusedView is written by the focus tracker. onKey
 * returns false unless overridden.
 */
package app.mirolin.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.mirolin.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public abstract class KeyPanel {
    public final MainActivity activity;
    public View focusedView;

    public KeyPanel(MainActivity mainActivity) {
        Intrinsics.checkNotNullParameter(mainActivity, "mainActivity");
        this.activity = mainActivity;
    }

    public boolean consumesBack() {
        return false;
    }

    public abstract View getFocusTarget();

    public abstract FrameLayout getRoot();

    public abstract void onShown();

    public boolean onKey(int keyCode, KeyEvent event) {
        return false;
    }
}
