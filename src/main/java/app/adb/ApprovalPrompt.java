/*
 * Function0 object whose behaviour is picked by kind: kind 0 sets the task's prompt state, and any
 * other kind returns task.cancelled.
 */
package app.adb;

import kotlin.jvm.functions.Function0;

// 需要 ADB 授权时标记任务并提示用户；其余情况返回任务的 ready 标志
public final class ApprovalPrompt implements Function0 {
    public final int kind;
    public final DownloadTask task;

    public ApprovalPrompt(DownloadTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public Object invoke() {
        switch (kind) {
        case 0:
            task.promptShown = true;
            task.prompt = "电视上弹出了「允许 USB 调试吗？」。选择「始终允许」并确定，以后安装都无需再确认";
            // Listeners are notified only after both the flag and the text are set, so observers
            // see them together.
            Installer.notifyListeners();
            return kotlin.Unit.INSTANCE;
        default:
            return task.cancelled;
        }
    }
}
