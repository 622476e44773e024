/*
 * Installs one APK through a PackageInstaller session and blocks the calling thread until
 * InstallResultReceiver reports the result. It creates a session, registers a waiter under its id,
 * streams the file in as base.apk, fsyncs, and commits with a broadcast PendingIntent. It then
 * runs onApproved and waits up to ten minutes. The waiter is registered before commit, so an early
 * broadcast still finds it, and it is removed in finally whatever happens. A failure is turned
 * into readable text by describeFailure.
 */
package app.adb;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import app.mirolin.MiroLinApp;
import app.mirolin.install.InstallResultReceiver;
import app.mirolin.ui.PreflightTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

// 通过 PackageInstaller Session 安装 APK，并等待结果广播
public abstract class SessionInstaller {
    public static final ConcurrentHashMap sessions = new ConcurrentHashMap();

    public static void install(MiroLinApp ctx, File file, String packageName, PreflightTask onApproved)
            throws IOException, InterruptedException {
        try {
            PackageInstaller installer = ctx.getPackageManager().getPackageInstaller();
            // The session carries a complete APK instead of inheriting
            // parts of the installed one.
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(packageName);
            params.setSize(file.length());
            int sessionId = installer.createSession(params);
            InstallWaiter waiter = new InstallWaiter();
            Integer sessionKey = sessionId;
            sessions.put(sessionKey, waiter);
            try {
                PackageInstaller.Session session = installer.openSession(sessionId);
                try {
                    OutputStream apkOutput = session.openWrite("base.apk", 0L, file.length());
                    try {
                        FileInputStream apkInput = new FileInputStream(file);
                        try {
                            app.mirolin.ui.AppUtils.copyStream(apkInput, apkOutput, 65536);
                        } catch (Throwable t) {
                            app.mirolin.ui.AppUtils.closeFinally(apkInput, t);
                            throw t;
                        }
                        apkInput.close();
                        // fsync runs before the stream closes, so the written data is persisted
                        // before commit.
                        session.fsync(apkOutput);
                    } catch (Throwable t) {
                        app.mirolin.ui.AppUtils.closeFinally(apkOutput, t);
                        throw t;
                    }
                    apkOutput.close();
                    // From API 31 the PendingIntent must be mutable so the installer can add
                    // status, session id and the confirmation intent to it.
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        flags |= PendingIntent.FLAG_MUTABLE;
                    }
                    PendingIntent pi = PendingIntent.getBroadcast(
                            ctx,
                            sessionId,
                            new Intent(ctx, InstallResultReceiver.class),
                            flags);
                    session.commit(pi.getIntentSender());
                } catch (Throwable t) {
                    // A session that failed is abandoned, so the system drops it and its staged data.
                    session.abandon();
                    app.mirolin.ui.AppUtils.closeFinally(session, t);
                    throw t;
                }
                session.close();
                // onApproved runs after the commit has been handed off and before the blocking
                // wait.
                onApproved.invoke();
                // The long limit leaves time for the user to answer the system confirmation; on
                // timeout the install is reported as an error.
                if (!waiter.latch.await(10L, TimeUnit.MINUTES)) {
                    throw new IllegalStateException("等待安装确认超时");
                }
                if (!waiter.success) {
                    throw new IllegalStateException(describeFailure(waiter.message));
                }
            } finally {
                // Once the waiter is removed, a late broadcast finds nothing and is ignored.
                sessions.remove(sessionKey);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Checks run in order and the first match wins. For example, null gives the generic message,
     * and an unmatched "X" gives the failure prefix followed by "X".
     */
    public static String describeFailure(String message) {
        if (message == null) {
            return "系统安装器没有完成安装";
        }
        if (kotlin.text.StringsKt.contains(message, "INSTALL_FAILED_UPDATE_INCOMPATIBLE", false)
                || kotlin.text.StringsKt.contains(message, "signatures do not match", true)) {
            return "签名与已安装版本不一致，需要先卸载旧版";
        }
        if (kotlin.text.StringsKt.contains(message, "INSTALL_FAILED_INSUFFICIENT_STORAGE", false)) {
            return "存储空间不足";
        }
        if (kotlin.text.StringsKt.contains(message, "INSTALL_FAILED_VERSION_DOWNGRADE", false)) {
            return "已安装更新的版本，不能降级";
        }
        if (kotlin.text.StringsKt.contains(message, "INSTALL_FAILED_NO_MATCHING_ABIS", false)) {
            return "这台设备的处理器不支持这个应用";
        }
        if (kotlin.text.StringsKt.contains(message, "INSTALL_FAILED_OLDER_SDK", false)) {
            return "系统版本太低";
        }
        if (kotlin.text.StringsKt.contains(message, "INSTALL_PARSE_FAILED", false)) {
            return "安装包已损坏";
        }
        if (kotlin.text.StringsKt.contains(message, "aborted", true) || kotlin.text.StringsKt.contains(message, "User rejected", true)) {
            return "在系统安装确认里选择了取消";
        }
        return "系统安装失败：" + message;
    }

    // 不声明受检异常地原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
