/*
 * Progress callback for one download. Each call stores the byte counts on the task, recomputes
 * speed at most every 500 ms and publishes a progress report at most once per second. The a fields
 * of the three holders persist between calls: the time of the last speed sample, the byte count at
 * that sample, and the time of the last report.
 */
package app.adb;

import java.io.Serializable;

import org.json.JSONException;

// 下载进度回调：更新任务的进度与速度，并节流发布进度
public final class DownloadProgress {
    public final DownloadTask task;
    public final lang.LongRef speedMark;
    public final lang.LongRef speedBytes;
    public final lang.LongRef progressMark;

    public DownloadProgress(
            DownloadTask task,
            lang.LongRef speedMark,
            lang.LongRef speedBytes,
            lang.LongRef progressMark) {
        this.task = task;
        this.speedMark = speedMark;
        this.speedBytes = speedBytes;
        this.progressMark = progressMark;
    }

    public final Object a(Object downloaded, Serializable total) throws JSONException {
        long done = (Long) downloaded;
        long totalBytes = (Long) total;
        task.downloadedBytes = done;
        task.totalBytes = totalBytes;
        long now = System.currentTimeMillis();
        // The first call measures from whatever speedMark.a was initialised to.
        long interval = now - speedMark.a;
        if (interval >= 500L) {
            // Bytes per second. For example, 1,000,000 more bytes over an 800 ms interval gives
            // 1,250,000.
            task.speed = (done - speedBytes.a) * 1000.0 / interval;
            speedMark.a = now;
            speedBytes.a = done;
        }
        // 进度最多每秒发布一次
        if (now - progressMark.a > 1000L) {
            progressMark.a = now;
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
