/*
 * Runnable that runs a Function0 on whichever thread executes it; both modes behave the same, and
 * the Function0's return value is discarded.
 */
package app.network;

import kotlin.jvm.functions.Function0;

public final class MainThreadTask implements Runnable {

    public final int mode;
    public final Function0 task;

    public MainThreadTask(Function0 task, int mode) {
        this.mode = mode;

        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                task.invoke();
                return;
            default:
                this.task.invoke();
                return;
        }
    }

}
