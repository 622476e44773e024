/*
 * Function0 object for preflight setup. Kind 0 connects to local ADB, allowing 60 s for approval, and
 * runs a trivial shell command to prove the key is accepted. It then closes the connection and
 * creates adbkey/approved under the files directory. Any other kind posts the owning PreflightTask
 * to the main thread. Kind 0 passes a kind-1 instance as the approval callback, so the owner runs
 * on the main thread when approval is needed.
 */
package app.adb;

import app.network.Dispatcher;
import app.mirolin.ui.PreflightTask;

import java.io.File;
import kotlin.jvm.functions.Function0;

public final class AdbSetupTask implements Function0 {
    public final int kind;
    public final PreflightTask owner;

    public AdbSetupTask(PreflightTask owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        try {
            switch (kind) {
            case 0:
                // 连接本机 ADB 并执行一条命令，确认授权可用
                AdbConnection conn = AdbConnector.connect(new AdbSetupTask(owner, 1), 60000);
                try {
                    conn.shell("echo ok");
                } catch (Throwable e) {
                    try {
                        // If closing also fails, that error goes to AppUtils.addSuppressedSafe with the original, and
                        // the original error is rethrown.
                        conn.close();
                    } catch (Throwable closeError) {
                        app.mirolin.ui.AppUtils.addSuppressedSafe(e, closeError);
                    }
                    throw e;
                }
                // The marker file is created only after the command succeeded and the connection
                // closed.
                conn.close();
                File filesDir = app.mirolin.ui.AppUtils.getApp().getFilesDir();
                kotlin.io.FilesKt.writeText(new File(filesDir, "adbkey/approved"), "", kotlin.text.Charsets.UTF_8);
                return kotlin.Unit.INSTANCE;
            default:
                Dispatcher.runOnMain(owner);
                return kotlin.Unit.INSTANCE;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // 不声明受检异常地原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
