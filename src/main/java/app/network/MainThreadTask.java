/*
 * Runnable that runs an Action on whichever thread executes it; both modes behave the same, and
 * the Action's return value is discarded.
 */
package app.network;

import functions.Action;

public final class MainThreadTask implements Runnable {

    public final int mode;
    public final Action task;

    public MainThreadTask(Action task, int mode) {
        this.mode = mode;

        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Action task = this.task;

                task.call();
                return;
            default:
                this.task.call();
                return;
        }
    }

}
