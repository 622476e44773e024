/*
 * Lifecycle stages of a DownloadTask, each with a user-facing label. DONE, FAILED, CANCELLED and
 * SKIPPED count as finished.
 */
package app.adb;

public enum TaskState {
    QUEUED("等待"),
    DOWNLOADING("下载中"),
    VERIFYING("校验中"),
    INSTALLING("安装中"),
    CLEANING("清理中"),
    DONE("完成"),
    FAILED("失败"),
    CANCELLED("已取消"),
    SKIPPED("已安装");

    public final String label;

    TaskState(String label) {
        this.label = label;
    }
}
