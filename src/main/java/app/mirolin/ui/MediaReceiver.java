/*
 * A broadcast receiver with two roles, picked by kind. Kind 0 saves a half-size snapshot of the
 * activity's window as snap.png in the external cache directory. Any other kind watches storage
 * media broadcasts. Mounting schedules a task on the activity after 900 ms. Unmounting or ejecting
 * resets usbApkCount to zero and refreshes the tabs and the apps page at once.
 */
package app.mirolin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.network.Dispatcher;
import app.mirolin.MainActivity;
import app.mirolin.ui2.InstallPage;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileOutputStream;

public final class MediaReceiver extends BroadcastReceiver {
    public final int kind;
    public final MainActivity activity;

    public MediaReceiver(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        try {
            switch (this.kind) {
                case 0: {
                    Intrinsics.checkNotNullParameter(context, "context");
                    Intrinsics.checkNotNullParameter(intent, "intent");
                    MainActivity activity = this.activity;
                    View decorView = activity.getWindow().getDecorView();
                    Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
                    // A width of 0 means the window has not been laid out yet, so no snapshot is
                    // taken.
                    if (decorView.getWidth() != 0) {
                        // The bitmap is half size in RGB_565, two bytes per pixel with no alpha. A
                        // 1920 by 1080 window gives a 960 by 540 bitmap.
                        Bitmap snapshot = Bitmap.createBitmap(decorView.getWidth() / 2, decorView.getHeight() / 2, Bitmap.Config.RGB_565);
                        Intrinsics.checkNotNullExpressionValue(snapshot, "createBitmap(...)");
                        Canvas canvas = new Canvas(snapshot);
                        // Scaling the canvas by half lets the full-size view draw into the
                        // half-size bitmap.
                        canvas.scale(0.5f, 0.5f);
                        decorView.draw(canvas);
                        File file = new File(activity.getExternalCacheDir(), "snap.png");
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        try {
                            snapshot.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        } catch (Throwable th) {
                            // On failure the stream is closed with the error passed along, and the
                            // error is rethrown. On success the stream is closed below.
                            try {
                                throw th;
                            } finally {
                                AppUtils.closeFinally(fileOutputStream, th);
                            }
                        }
                        fileOutputStream.close();
                        // Frees the bitmap's pixel memory once the PNG is written.
                        snapshot.recycle();
                    }
                    return;
                }
                default:
                    if (intent != null) {
                        String action = intent.getAction();
                        if (action != null) {
                            // The hash only narrows which action string to compare. equals decides
                            // the match, so a string with the same hash still falls through.
                            int hashCode = action.hashCode();
                            MainActivity activity = this.activity;
                            if (hashCode != -1514214344) {
                                if (hashCode != -963871873
                                        ? hashCode == -625887599 && action.equals("android.intent.action.MEDIA_EJECT")
                                        : action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
                                    // Removed media leaves no packages, so the count drops to zero
                                    // before the tabs are re-evaluated.
                                    activity.usbApkCount = 0;
                                    activity.updateTabDots();
                                    Object page = activity.pages.get(Tab.APPS);
                                    InstallPage installPage;
                                    if (page instanceof InstallPage) {
                                        installPage = (InstallPage) page;
                                    } else {
                                        installPage = null;
                                    }
                                    // This is the same check used when a scan result arrives: the
                                    // apps page must be visible with focus index 3.
                                    if (installPage != null && installPage.root.getVisibility() == View.VISIBLE && installPage.focusIndex == 3) {
                                        installPage.showPermissionPrompt();
                                    }
                                }
                            } else if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
                                // A mount changes no state here; it only posts a task to the
                                // activity after 900 ms.
                                Dispatcher.postDelayed(900L, new ConnectionTask(activity, 8));
                            }
                        }
                    }
                    return;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
