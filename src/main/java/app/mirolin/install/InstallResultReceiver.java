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
    public void onReceive(Context context, Intent intent) {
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
                    context.startActivity(confirm);
                } catch (Exception ignored) {
                    InstallWaiter waiter = (InstallWaiter) SessionInstaller.sessions.get(sessionId);
                    if (waiter != null) {
                        // The fields are written before countDown, so the thread waiting on the
                        // latch reads them only after they are set.
                        waiter.success = false;
                        waiter.message = "无法打开系统安装确认";
                        waiter.latch.countDown();
                    }
                }
            }
        } else {
            String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
            InstallWaiter waiter = (InstallWaiter) SessionInstaller.sessions.get(sessionId);
            if (waiter != null) {
                // For example, a STATUS_FAILURE broadcast with message "INSTALL_FAILED_OLDER_SDK"
                // leaves success false and passes that text on to describeFailure.
                waiter.success = status == PackageInstaller.STATUS_SUCCESS;
                waiter.message = message;
                waiter.latch.countDown();
            }
        }
    }
}
