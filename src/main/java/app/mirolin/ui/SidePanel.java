/*
 * Base class for overlay panels kept on the activity's overlay stack. Subclasses build the content
 * and overlay views. focusedView holds the last view focused inside the overlay and is written by
 * the focus tracker. The other hooks do nothing or return false unless overridden.
 */
package app.mirolin.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.mirolin.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public abstract class SidePanel {
    public final MainActivity activity;
    public View focusedView;

    public SidePanel(MainActivity mainActivity) {
        Intrinsics.checkNotNullParameter(mainActivity, "mainActivity");
        this.activity = mainActivity;
    }

    public boolean consumesBack() {
        return false;
    }

    public abstract LinearLayout getInitialFocus();

    public abstract FrameLayout getRoot();

    public boolean handleBack() {
        return false;
    }

    public void onResume() {
    }

    public void onClosed() {
    }
}
