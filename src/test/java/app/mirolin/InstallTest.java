/*
 * Tests the install queue fed by code lookups and MainActivity.queueInstall: the silent adb path
 * with its authorisation prompt and code-use report, checksum and network failures with their
 * diagnostic codes, a retry from the failed row, a signature clash, cancelling a running queue,
 * and the system installer when adb is unavailable. installed asks the package manager whether a
 * package exists, and task builds a DownloadTask from the backend's app JSON, optionally replacing
 * its sha256.
 */
package app.mirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.adb.DownloadTask;
import app.adb.InstallMethod;
import app.adb.InstallStatus;
import app.adb.Installer;
import app.adb.TaskState;
import app.mirolin.ui.AppUtils;
import app.network.Prefs;
import install.InstallProgressPage;
import install.PermissionScreen;
import tv.Start;

/** The install queue, the right to install, the progress page, cancel and retry. */
public class InstallTest extends TvTest {
    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which is
     * turned into false.
     */
    static boolean installed(String pkg) {
        try {
            RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fetches the app's JSON from the test backend; a non-null sha256 replaces the checksum field
     * before parsing, while null keeps the backend's own value.
     */
    static DownloadTask task(String appId, String sha256) throws Exception {
        JSONObject app = Start.backend().app(appId);
        if (sha256 != null) {
            app.put("sha256", sha256);
        }
        // The task's title and install code come from the app JSON, so task.installCode can be
        // compared with the backend's code.
        return new DownloadTask(AppUtils.parseAppInfo(app), null, app.getString("name"), "测试", null, app.getString("code"), 16);
    }

    @Test
    public void aCodeLookedUpInstallsSilentlyAndReportsTheCode() throws Exception {
        MainActivity activity = Start.launch();
        // Types 3827, then two center presses take the code from lookup to a queued install, shown
        // by the progress page on top.
        press(activity, "3,8,2,7,DPAD_CENTER,DPAD_CENTER");
        assertTrue(activity.overlayStack.lastOrNull() instanceof InstallProgressPage);
        // The TV asks its user to allow MiroLin's new key, and the page says so until they do.
        assertTrue(Start.await(() -> find(activity, "请在电视弹窗里选择「始终允许」") != null, 10000));
        assertTrue(Start.await(() -> installed("demo.tv.video") && find(activity, "影视大全 装好了") != null, 10000));
        DownloadTask task = Installer.getTasks().get(0);
        assertSame(TaskState.DONE, task.state);
        // ADB as the recorded method shows the silent path was used, not the system installer.
        assertSame(InstallMethod.ADB, task.installMethod);
        backend.Backend server = Start.backend();
        // The backend records one POST to the code's use endpoint; it is awaited because the
        // report need not arrive before the install finishes.
        assertTrue(Start.await(() -> server.posts("/api/code/3827/use").size() == 1, 5000));
        // The finished install is opened from the page's main button.
        click(activity, "打开 影视大全");
        assertEquals("demo.tv.video", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void aDownloadFailingItsChecksumFailsWithItsCode() throws Exception {
        MainActivity activity = Start.launch();
        // The replaced sha256 goes into the task's app info; the test expects the task to fail
        // with detail E-HASH and the package to stay uninstalled.
        activity.queueInstall(List.of(task("cast", "0000000000000000000000000000000000000000000000000000000000000000")), true);
        assertTrue(Start.await(() -> Installer.getTasks().get(0).state == TaskState.FAILED, 10000));
        assertEquals("E-HASH", Installer.getTasks().get(0).detail);
        // The progress page shows the task's detail as a 诊断码 line.
        assertTrue(Start.await(() -> find(activity, "诊断码 E-HASH") != null, 2000));
        assertTrue(!installed("demo.tv.cast"));
    }

    @Test
    public void aFailedDownloadIsRetriedFromItsRow() throws Exception {
        MainActivity activity = Start.launch();
        // With this server setting the download cannot connect and the task fails with E-NET.
        Prefs.preferences().edit().putString("server", "http://127.0.0.1:9").commit();
        activity.queueInstall(List.of(task("live", null)), true);
        assertTrue(Start.await(() -> find(activity, "诊断码 E-NET") != null, 10000));
        Prefs.preferences().edit().putString("server", Start.backend().url()).commit();
        // The row's retry runs against the restored server setting.
        click(activity, "单独重试");
        assertTrue(Start.await(() -> installed("demo.tv.live"), 10000));
        // The retry is a new task beside the failed one.
        assertEquals(2, Installer.getTasks().size());
        // The new task sits at index 1, and it is the one that reaches DONE.
        assertTrue(Start.await(() -> Installer.getTasks().get(1).state == TaskState.DONE, 2000));
    }

    @Test
    public void aSignatureClashOffersToRemoveTheOldVersion() throws Exception {
        MainActivity activity = Start.launch();
        // The TV already has 投屏助手 from another publisher.
        PackageInfo other = new PackageInfo();
        other.packageName = "demo.tv.cast";
        // A preinstalled package with its own signature bytes makes the downloaded APK's install
        // report E-SIGN.
        other.signatures = new Signature[]{new Signature("0102")};
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "demo.tv.cast";
        shadowOf(activity.getPackageManager()).installPackage(other);
        activity.queueInstall(List.of(task("cast", null)), true);
        assertTrue(Start.await(() -> find(activity, "诊断码 E-SIGN") != null, 10000));
        // The button first asks to remove the old package instead of installing at once.
        click(activity, "卸载旧版并重装");
        // Without adb authorised, the system's uninstall dialog is asked for.
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:demo.tv.cast", uninstall.getDataString());
    }

    @Test
    public void cancelStopsTheDownloadAndTheQueue() throws Exception {
        MainActivity activity = Start.launch();
        // A server that takes connections and never answers keeps the first download going.
        ServerSocket silent = new ServerSocket(0);
        List<Socket> held = new ArrayList<>();
        // Accepts every connection and keeps the sockets open without replying; closing the server
        // socket ends the loop through the IOException.
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (IOException closed) {
                // done
            }
        });
        accept.start();
        Prefs.preferences().edit().putString("server", "http://127.0.0.1:" + silent.getLocalPort()).commit();
        // Three tasks are queued; the first stays downloading against the silent server, so the
        // cancel button counts the 2 still waiting.
        activity.queueInstall(List.of(task("kids", null), task("fit", null), task("karaoke", null)), true);
        assertTrue(Start.await(() -> find(activity, "取消下载与剩余 2 个") != null, 5000));
        // Closed, the page goes on in the background and the status chip opens it again.
        Start.press(activity, "BACK");
        assertNull(activity.overlayStack.lastOrNull());
        // The chip counts all 3 tasks, the running one included.
        assertNotNull(find(activity, "↓ 正在安装 3 个"));
        click(activity, "↓ 正在安装 3 个");
        assertTrue(activity.overlayStack.lastOrNull() instanceof InstallProgressPage);
        click(activity, "取消下载与剩余 2 个");
        List<DownloadTask> tasks = Installer.getTasks();
        // Cancel sets the running task's cancelled flag while the waiting tasks go straight to
        // CANCELLED; the running one reaches CANCELLED only after its connection ends.
        assertTrue(tasks.get(0).cancelled);
        assertSame(TaskState.CANCELLED, tasks.get(1).state);
        assertSame(TaskState.CANCELLED, tasks.get(2).state);
        // Closing the server socket stops the accept thread, join waits for it, and closing the
        // held sockets ends the stalled download so its state can change.
        silent.close();
        accept.join();
        for (Socket socket : held) {
            socket.close();
        }
        assertTrue(Start.await(() -> tasks.get(0).state == TaskState.CANCELLED, 10000));
        assertTrue(!installed("demo.tv.kids"));
    }

    @Test
    public void withoutAdbTheSystemInstallerIsAskedForFirst() throws Exception {
        MainActivity activity = Start.launch();
        // After adbGone(), the same code entry opens PermissionScreen instead of the progress
        // page.
        adbGone();
        press(activity, "3,8,2,7,DPAD_CENTER,DPAD_CENTER");
        assertTrue(activity.overlayStack.lastOrNull() instanceof PermissionScreen);
        click(activity, "去打开");
        // The 去打开 button starts a system activity, which the shadow records.
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // In the system's settings the user allows MiroLin to install apps, then comes back.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Pausing then resuming replays the return from settings after the install permission was
        // granted, and the queued install then goes ahead.
        ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
        thread.getInstrumentation().callActivityOnPause(activity);
        thread.getInstrumentation().callActivityOnResume(activity);
        Start.settle();
        assertTrue(Start.await(() -> installed("demo.tv.video"), 10000));
        // Without adb the task records SYSTEM as its install method.
        assertSame(InstallMethod.SYSTEM, Installer.getTasks().get(0).installMethod);
        assertTrue(Start.await(() -> Installer.getTasks().get(0).state == TaskState.DONE, 5000));
    }
}
