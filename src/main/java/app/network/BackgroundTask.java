/*
 * Runnable with three behaviours chosen by mode. Mode 0 runs a Function0 on a worker thread, keeping
 * its result or turning any Throwable into a Failure, then posts a mode 1 task to the main
 * handler. Mode 1 wraps the value in a Result and passes it to the callback. Any other mode moves
 * focus to the settings menu item for an install section.
 */
package app.network;

import android.view.View;
import android.widget.LinearLayout;

import kotlin.Result.Failure;
import base.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.mirolin.ui2.InstallSection;
import app.mirolin.ui2.SettingsScreen;

public final class BackgroundTask implements Runnable {
    public final int mode;

    public final Object payload;

    public final Object target;



    public BackgroundTask(Object task, Object callback, int mode) {
        this.mode = mode;

        this.payload = task;

        this.target = callback;
    }

    // Delivers a finished result to its callback (mode 1).
    public BackgroundTask(Function1 callback, Object result) {
        this.mode = 1;
        this.target = callback;
        this.payload = result;
    }


    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Object result;

                Function0 task = (Function0) this.payload;


                // Catching Throwable means the callback is always reached, even when the task
                // throws an Error.
                try {
                    result = task.invoke();
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                Dispatcher.mainHandler.post(new BackgroundTask((Function1) this.target, result));


                return;
            case 1:
                Result wrapped = new Result(this.payload);
                ((Function1) this.target).invoke(wrapped);
                return;
            default:
                SettingsScreen settingsScreen = (SettingsScreen) this.payload;
                View view = (LinearLayout) settingsScreen.menuItems.get((InstallSection) this.target);
                if (view != null) {
                    view.requestFocus();
                }
                return;
        }
    }

}
