/*
 * Handles the results that background jobs hand back to the settings screen, chosen by an integer
 * code. Codes 0, 1 and the default receive a Result whose value is either the payload or a
 * Failure, and each treats a Failure as an empty payload rather than reporting it. Code 2 receives
 * an InstallStatus directly. Code 1 continues the cleanup chain by submitting a code-3
 * MaintenanceAction, so the leftover-installer summary is recomputed after deletion.
 */
package app.mirolin.ui2;

import android.graphics.Bitmap;

import app.adb.InstallStatus;
import app.network.Dispatcher;
import app.mirolin.MainActivity;
import app.mirolin.ui.AppUtils;

import kotlin.Pair;
import kotlin.Result.Failure;
import base.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsResultCallback implements Function1 {
    public final int action;
    public final SettingsScreen host;

    public SettingsResultCallback(SettingsScreen screen, int action) {
        this.action = action;
        this.host = screen;
    }

    @Override
    public final Object invoke(Object result) {
        SettingsScreen screen = this.host;
        switch (this.action) {
            case 0:
                Object image = ((Result) result).value;
                // A Failure becomes null, so the QR view keeps whatever image it had before.
                Bitmap bitmap = (Bitmap) (image instanceof Failure ? null : image);
                if (bitmap != null) {
                    screen.qrImage.setImageBitmap(bitmap);
                }
                return Unit.INSTANCE;
            case 1:
                Object value = ((Result) result).value;
                if (value instanceof Failure) {
                    // A Failure counts as 0 bytes and so picks the nothing-to-clean text. For
                    // example, 1048576 instead goes through formatSize into the cleaned message.
                    value = 0L;
                }
                long freedBytes = ((Number) value).longValue();
                MainActivity.showMessage(screen.activity, freedBytes > 0 ? "已清理 " + AppUtils.formatSize(freedBytes) : "没有可清理的安装包");
                // The rescan runs only after the deletion result arrives, so the count it reports
                // reflects the files left.
                Dispatcher.runAsync(new MaintenanceAction(screen, 3), new SettingsResultCallback(screen, 3));
                return Unit.INSTANCE;
            case 2:
                InstallStatus status = (InstallStatus) result;
                Intrinsics.checkNotNullParameter(status, "status");
                // Only READY gives the positive message; every other status gives the not-detected
                // text.
                screen.activity.showMessage(status == InstallStatus.READY ? "本机 ADB 正常" : "仍未检测到本机 ADB", 2800L);
                return Unit.INSTANCE;
            default:
                // Used in place of a Failure, so a failed scan shows the no-leftovers text.
                Pair emptyCounts = new Pair(0, 0L);
                Object scan = ((Result) result).value;
                if (scan instanceof Failure) {
                    scan = emptyCounts;
                }
                Pair counts = (Pair) scan;
                int fileCount = ((Number) counts.getFirst()).intValue();
                long totalBytes = ((Number) counts.getSecond()).longValue();
                // The text is kept in apkCacheSummary and redrawn at once only when the STORAGE
                // page is current.
                screen.apkCacheSummary = fileCount == 0 ? "没有残留的安装包" : fileCount + " 个安装包，占用 " + AppUtils.formatSize(totalBytes);
                if (screen.currentPage == InstallSection.STORAGE) {
                    screen.rebuildPage(true);
                }
                return Unit.INSTANCE;
        }
    }
}
