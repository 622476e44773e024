/*
 * Runnable that runs an Action on whichever thread executes it; both modes behave the same, and
 * the Action's return value is discarded.
 */
package app.network;

import app.task.Action;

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

                task.run();
                return;
            default:
                this.task.run();
                return;
        }
    }

}
