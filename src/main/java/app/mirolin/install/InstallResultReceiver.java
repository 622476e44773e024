/*
 * Handles the broadcast that the package installer sends for a session, and hands the outcome to
 * the InstallWaiter that SessionInstaller registered under that session id. A pending-user-action status
 * launches the confirmation activity carried in the intent and leaves the waiter blocked until a
 * later broadcast arrives. Any other status, or a failure to launch the confirmation, records
 * success and message on the waiter and releases its latch so the installing thread can continue.
 */
package app.mirolin.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import app.adb.InstallWaiter;
import app.adb.SessionInstaller;

// 接收系统安装结果广播。STATUS_PENDING_USER_ACTION 时拉起系统确认界面
public final class InstallResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        // A missing id reads as -1. If no waiter is stored under the id, nothing is released and
        // the broadcast is dropped.
        int sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1);
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            @SuppressWarnings("deprecation")
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (confirm != null) {
                // A receiver's context has no activity task, so the confirmation activity must be
                // started in a new one.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    ctx.startActivity(confirm);
                } catch (Exception ignore) {
                    InstallWaiter w = (InstallWaiter) SessionInstaller.sessions.get(sessionId);
                    if (w != null) {
                        // The fields are written before countDown, so the thread waiting on the
                        // latch reads them only after they are set.
                        w.success = false;
                        w.message = "无法打开系统安装确认";
                        w.latch.countDown();
                    }
                }
            }
        } else {
            String msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            InstallWaiter w = (InstallWaiter) SessionInstaller.sessions.get(sessionId);
            if (w != null) {
                // For example, a STATUS_FAILURE broadcast with message "INSTALL_FAILED_OLDER_SDK"
                // leaves success false and passes that text on to describeFailure.
                w.success = status == PackageInstaller.STATUS_SUCCESS;
                w.message = msg;
                w.latch.countDown();
            }
        }
    }
}
