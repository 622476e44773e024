/*
 * Animates tab buttons as focus moves and, after a short pause, dispatches a task for the tab that
 * received focus.
 */
package app.mirolin.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.network.Dispatcher;
import app.mirolin.MainActivity;

public final class TabFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;
    public final Tab tab;

    public TabFocusListener(MainActivity mainActivity, Tab tab) {
        this.activity = mainActivity;
        this.tab = tab;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        MainActivity mainActivity = this.activity;
        Tab tab = this.tab;
        mainActivity.updateTabStyle(tab);
        // Cancelling first makes the new scale start from wherever the previous animation stopped.
        view.animate().cancel();
        // Gaining focus grows the tab to 105% over 170 ms; losing it shrinks the tab back to 100%
        // over 130 ms.
        view.animate().scaleX(hasFocus ? 1.05f : 1.0f).scaleY(hasFocus ? 1.05f : 1.0f).setDuration(hasFocus ? 170L : 130L).setInterpolator(new DecelerateInterpolator(1.8f)).start();
        if (hasFocus && tab != mainActivity.currentTab) {
            // This acts as a debounce: each focus move cancels the pending task. Sweeping across
            // tabs less than 130 ms apart dispatches only for the tab where focus stops.
            Dispatcher.cancel(mainActivity.tabSwitchTask);
            mainActivity.tabSwitchTask = Dispatcher.postDelayed(130L, new DispatchTask(mainActivity, tab, 0));
        }
    }
}
