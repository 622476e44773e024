/*
 * Mutable record of one install, shared by the queue worker, progress callbacks and the UI. Fields
 * updated during processing are volatile so writes on worker threads are visible to readers on
 * other threads.
 */
package app.adb;

import app.network.AppInfo;

import java.io.File;

public final class DownloadTask {
    public final AppInfo remoteInfo;
    public final File file;
    public final String title;
    public final String source;
    public final String pushId;
    public final String installCode;
    public volatile TaskState state;
    public volatile long downloadedBytes;
    public volatile long totalBytes;
    public volatile double speed;
    public volatile String detail;
    public volatile boolean cancelled;
    // 电视上已弹出 ADB 授权提示
    public volatile boolean promptShown;
    public volatile String prompt;
    public volatile String errorMessage;
    public String parsedPackageName;
    public volatile InstallMethod installMethod;

    public DownloadTask(
            AppInfo remoteInfo,
            File file,
            String title,
            String source,
            String pushId,
            String installCode) {
        this.remoteInfo = remoteInfo;
        this.file = file;
        this.title = title;
        this.source = source;
        this.pushId = pushId;
        this.installCode = installCode;
        state = TaskState.QUEUED;
        // The initial total comes from the remote size, then the local file length, then 0. For
        // example, a local 5 MB file with no remote info starts at 5 MB.
        totalBytes = remoteInfo != null ? remoteInfo.size
                : file != null ? file.length()
                : 0;
    }

    public DownloadTask(
            AppInfo remoteInfo,
            File file,
            String title,
            String source,
            String pushId,
            String installCode,
            int mask) {
        // Bit 0x10 drops pushId and bit 0x20 drops installCode. For example, a mask of 0x30 nulls both.
        this(remoteInfo, file, title, source,
                (mask & 0x10) != 0 ? null : pushId,
                (mask & 0x20) != 0 ? null : installCode);
    }

    public boolean isFinished() {
        return state == TaskState.DONE || state == TaskState.FAILED
                || state == TaskState.CANCELLED || state == TaskState.SKIPPED;
    }

    public String packageName() {
        String pkg = remoteInfo != null ? remoteInfo.pkg : null;
        // Prefers remoteInfo.pkg, then parsedPackageName, and otherwise returns an empty string rather
        // than null.
        return pkg != null ? pkg : (parsedPackageName != null ? parsedPackageName : "");
    }

    public float progress() {
        // Skipped when the total is 0 to avoid dividing by zero. For example, 512 of 1024 bytes
        // gives 0.5 before it is passed to AppUtils.coerceInFloat.
        if (totalBytes > 0) {
            float ratio = (float) downloadedBytes / totalBytes;
            return app.mirolin.ui.AppUtils.coerceInFloat(ratio, 0.0f);
        }
        return 0f;
    }
}
