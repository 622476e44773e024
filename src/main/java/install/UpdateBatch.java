/*
 * Queues a batch of DownloadTask items with Installer for another install attempt from the
 * progress page. The two constructors differ only in argument order, and that order selects the
 * mode: page first gives mode 0, list first gives mode 1.
 */
package install;

import java.util.ArrayList;

import app.adb.DownloadTask;
import app.adb.Installer;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

public final class UpdateBatch implements Function0 {
    public final int mode;
    public final ArrayList tasks;
    public final InstallProgressPage page;

    public UpdateBatch(InstallProgressPage page, ArrayList tasks) {
        this.mode = 0;
        this.page = page;
        this.tasks = tasks;
    }

    public UpdateBatch(ArrayList tasks, InstallProgressPage page) {
        this.mode = 1;
        this.tasks = tasks;
        this.page = page;
    }

    @Override
    public final Object invoke() {
        InstallProgressPage page = this.page;
        ArrayList tasks = this.tasks;
        // Both modes clear page.selectedTask and enqueue fresh DownloadTask copies holding the
        // same six fields, so the installer receives new objects rather than the list's own tasks.
        // Mode 0 enqueues even an empty list, while mode 1 closes the page instead when the list
        // is empty.
        switch (this.mode) {
            case 0: {
                page.selectedTask = null;
                ArrayList<DownloadTask> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tasks, 10));
                for (DownloadTask task : (ArrayList<DownloadTask>) tasks) {
                    list.add(new DownloadTask(task.remoteInfo, task.file, task.title, task.source,
                            task.pushId, task.installCode));
                }
                Installer.enqueue(list);
                return Unit.INSTANCE;
            }
            default:
                if (!tasks.isEmpty()) {
                    page.selectedTask = null;
                    ArrayList<DownloadTask> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tasks, 10));
                    for (DownloadTask task : (ArrayList<DownloadTask>) tasks) {
                        list.add(new DownloadTask(task.remoteInfo, task.file, task.title, task.source,
                                task.pushId, task.installCode));
                    }
                    Installer.enqueue(list);
                } else {
                    page.activity.dismissOverlay(page);
                }
                return Unit.INSTANCE;
        }
    }
}
