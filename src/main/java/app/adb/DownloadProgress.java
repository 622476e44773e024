/*
 * Progress callback for one download. Each call stores the byte counts on the task, recomputes
 * speed at most every 500 ms and publishes a progress report at most once per second. The element
 * fields of the three holders persist between calls: the time of the last speed sample, the byte
 * count at that sample, and the time of the last report.
 */
package app.adb;

import java.io.Serializable;

import org.json.JSONException;

// 下载进度回调：更新任务的进度与速度，并节流发布进度
public final class DownloadProgress {
    public final DownloadTask task;
    public final kotlin.jvm.internal.Ref.LongRef speedMark;
    public final kotlin.jvm.internal.Ref.LongRef speedBytes;
    public final kotlin.jvm.internal.Ref.LongRef progressMark;

    public DownloadProgress(
            DownloadTask task,
            kotlin.jvm.internal.Ref.LongRef speedMark,
            kotlin.jvm.internal.Ref.LongRef speedBytes,
            kotlin.jvm.internal.Ref.LongRef progressMark) {
        this.task = task;
        this.speedMark = speedMark;
        this.speedBytes = speedBytes;
        this.progressMark = progressMark;
    }

    public final Object invoke(Object downloaded, Serializable total) throws JSONException {
        long done = (Long) downloaded;
        long totalBytes = (Long) total;
        task.downloadedBytes = done;
        task.totalBytes = totalBytes;
        long now = System.currentTimeMillis();
        // The first call measures from whatever speedMark.element was initialised to.
        long interval = now - speedMark.element;
        if (interval >= 500L) {
            // Bytes per second. For example, 1,000,000 more bytes over an 800 ms interval gives
            // 1,250,000.
            task.speed = (done - speedBytes.element) * 1000.0 / interval;
            speedMark.element = now;
            speedBytes.element = done;
        }
        // 进度最多每秒发布一次
        if (now - progressMark.element > 1000L) {
            progressMark.element = now;
            Installer.reportProgress(
                    task,
                    "downloading",
                    null,
                    (int) (done * 100 / Math.max(totalBytes, 1L)));
        }
        // Listeners are notified on every call; only the progress report is throttled.
        Installer.notifyListeners();
        return kotlin.Unit.INSTANCE;
    }
}
