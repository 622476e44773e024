/*
 * Drives the 我的应用 page (InstallPage) through the installed-app list with its storage and update
 * figures, opening an app, updating all, the per-app menu, silent uninstall, local .apk files
 * found after the all-files permission is granted, and a USB mount. The static helpers open the
 * page and wait for its data, read installed version codes, replay a pause and resume as if coming
 * back from system settings, and open a card's long-press menu. Several tests chain them in that
 * order: open first, then menu or resume.
 */
package app.mirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.adb.Installer;
import app.adb.TaskState;
import app.mirolin.ui.Tab;
import app.mirolin.ui2.AppInfoCard;
import app.mirolin.ui2.InstallDialog;
import app.mirolin.ui2.InstallPage;
import install.InstallProgressPage;
import tv.Start;

/** The 我的应用 page: installed apps, local and USB packages. */
public class AppsTest extends TvTest {
    /**
     * Returns only once both an app row and the update-all button exist, so callers can click them
     * without racing the page's load.
     */
    static InstallPage open(MainActivity activity) {
        activity.switchTab(Tab.APPS, true);
        InstallPage page = (InstallPage) activity.pages.get(Tab.APPS);
        assertTrue(Start.await(() -> find(page.listContainer, "电视浏览器") != null && find(page.root, "全部更新") != null, 5000));
        return page;
    }

    static long version(String pkg) throws Exception {
        // getPackageInfo throws NameNotFoundException when the package is absent, so callers use
        // this only on installed packages.
        return RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0).getLongVersionCode();
    }

    static void resume(MainActivity activity) {
        // Calling onPause before onResume gives the activity the callback order of returning from
        // another screen; settling comes last, before the caller's assertions.
        ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
        thread.getInstrumentation().callActivityOnPause(activity);
        thread.getInstrumentation().callActivityOnResume(activity);
        Start.settle();
    }

    static AppInfoCard menu(MainActivity activity, InstallPage page, String app) {
        View card = find(page.listContainer, app);
        // find returns the view holding the text, so parents are climbed until the long-clickable
        // card is reached.
        while (!card.isLongClickable()) {
            card = (View) card.getParent();
        }
        card.performLongClick();
        Start.settle();
        // The menu is expected as the topmost overlay, which is also what the helper returns.
        assertTrue(activity.overlayStack.lastOrNull() instanceof AppInfoCard);
        return (AppInfoCard) activity.overlayStack.lastOrNull();
    }

    @Test
    public void theInstalledAppsTheirSpaceAndTheirUpdatesAreShown() throws Exception {
        MainActivity activity = Start.launch();
        InstallPage page = open(activity);
        // These strings depend on the backend's fixture data: two listed apps, the storage
        // figures, and one app with a newer version, counted as (1) on the update-all button.
        assertNotNull(find(page.root, "2 个 · 长按 OK 管理"));
        assertNotNull(find(page.root, "可用 9.5 GB / 共 16.0 GB"));
        assertNotNull(find(page.root, "全部更新（1）"));
        assertNotNull(find(page.listContainer, "可更新"));
        click(activity, "名称");
        assertEquals(2, page.focusIndex);
        assertNotNull(find(page.listContainer, "文件管理"));
    }

    @Test
    public void anAppIsOpenedFromItsCard() throws Exception {
        MainActivity activity = Start.launch();
        InstallPage page = open(activity);
        click(activity, "文件管理");
        // The shadow records the started intent instead of launching it, so its component's
        // package shows which app the card opened.
        assertEquals("demo.tv.files", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void updateAllInstallsTheNewerVersions() throws Exception {
        MainActivity activity = Start.launch();
        open(activity);
        click(activity, "↻ 全部更新（1）");
        assertTrue(activity.overlayStack.lastOrNull() instanceof InstallProgressPage);
        // Installer.getTasks() is the shared task list; the single update is expected as task 0.
        assertTrue(Start.await(() -> Installer.getTasks().get(0).state == TaskState.DONE, 10000));
        // The version is read back from the package manager, not from the task, so it proves the
        // newer build was installed.
        assertEquals(60, version("demo.tv.browser"));
        assertEquals("6060", Installer.getTasks().get(0).installCode);
    }

    @Test
    public void theAppMenuOpensTheSystemDetailsAndBacksTheApkUp() throws Exception {
        MainActivity activity = Start.launch();
        InstallPage page = open(activity);
        menu(activity, page, "电视浏览器");
        assertNotNull(find(activity, "↻  更新应用"));
        click(activity, "ⓘ  系统应用详情");
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The details intent names the app through a package: URI.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:demo.tv.browser", details.getDataString());

        // MENU on a focused card opens the same menu.
        View card = find(page.listContainer, "电视浏览器");
        // Climbs to the focusable ancestor so requestFocus lands on the card, which then receives
        // the MENU key.
        while (!card.isFocusable()) {
            card = (View) card.getParent();
        }
        card.requestFocus();
        Start.press(activity, "MENU");
        assertTrue(activity.overlayStack.lastOrNull() instanceof AppInfoCard);
        click(activity, "↗  备份安装包到 U 盘 / 下载");
        assertTrue(Start.await(() -> toast(activity).startsWith("已备份到 Download/MiroLin/"), 5000));
        // The backup file name is built from the app label and its version name, 电视浏览器 and 5.0
        // here, under Download/MiroLin on external storage.
        File backup = new File(Environment.getExternalStorageDirectory(), "Download/MiroLin/电视浏览器_5.0.apk");
        assertTrue(backup.length() > 0);
    }

    @Test
    public void twoPressesUninstallSilentlyOnceAdbIsTrusted() throws Exception {
        MainActivity activity = Start.launch();
        InstallPage page = open(activity);
        // An install over adb leaves adb trusted.
        click(activity, "↻ 全部更新（1）");
        assertTrue(Start.await(() -> Installer.getTasks().get(0).state == TaskState.DONE, 10000));
        // Closing the progress overlay leaves the install page on top again for the long-press
        // menu.
        activity.dismissOverlay(activity.overlayStack.lastOrNull());
        menu(activity, page, "文件管理");
        click(activity, "✕  卸载");
        // The first press only arms the confirmation and the package stays installed; pressing the
        // relabelled button a second time uninstalls it.
        assertNotNull(find(activity, "确认卸载 文件管理？再按一次"));
        assertTrue(InstallTest.installed("demo.tv.files"));
        click(activity, "确认卸载 文件管理？再按一次");
        assertTrue(Start.await(() -> !InstallTest.installed("demo.tv.files"), 5000));
        assertTrue(Start.await(() -> toast(activity).equals("已静默卸载 文件管理"), 5000));
        assertTrue(Start.await(() -> find(page.listContainer, "文件管理") == null, 5000));
    }

    @Test
    public void localPackagesAreFoundOnceFileAccessIsGrantedThenInstalledOrDeleted() throws Exception {
        MainActivity activity = Start.launch();
        InstallPage page = open(activity);
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        downloads.mkdirs();
        File apk = new File(downloads, "kge.apk");
        // Writes a real APK built by the backend next to a 3-byte file that is not a valid
        // package; the page is expected to list the first and skip the second.
        Files.write(apk.toPath(), Start.backend().apk("karaoke", 41, "4.1"));
        File broken = new File(downloads, "broken.apk");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});

        click(activity, "U 盘与本地包");
        click(activity, "前往授权");
        // The page sends the user to the system all-files-access screen; the shadow records the
        // intent without opening it.
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", shadowOf(activity).getNextStartedActivity().getAction());
        // In the system's settings the user allows MiroLin all files, then comes back.
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Grants OP_MANAGE_EXTERNAL_STORAGE for this app's uid and package on the shadow
        // AppOpsManager, the state the user's choice in settings leaves behind.
        shadowOf(appOps).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        resume(activity);
        // The row shows the label 家庭K歌 rather than the file name kge.apk, so its appearance shows
        // the file was read as a package.
        assertTrue(Start.await(() -> find(page.listContainer, "家庭K歌") != null, 5000));
        assertNotNull(find(page.listContainer, "本机"));
        assertNull(find(page.listContainer, "broken"));

        click(activity, "家庭K歌");
        assertTrue(activity.overlayStack.lastOrNull() instanceof InstallProgressPage);
        assertTrue(Start.await(() -> InstallTest.installed("demo.tv.karaoke"), 10000));
        activity.dismissOverlay(activity.overlayStack.lastOrNull());

        View tile = find(page.listContainer, "家庭K歌");
        while (!tile.isLongClickable()) {
            tile = (View) tile.getParent();
        }
        tile.performLongClick();
        Start.settle();
        // A local package's long-press opens InstallDialog, unlike an installed app's AppInfoCard.
        assertTrue(activity.overlayStack.lastOrNull() instanceof InstallDialog);
        click(activity, "✕  删除此安装包文件");
        // Deletion also takes two presses: the file survives the first and is gone after the
        // confirmation.
        assertTrue(apk.exists());
        click(activity, "确认永久删除该文件？再按一次");
        assertFalse(apk.exists());
        assertEquals("已删除 kge.apk", toast(activity));
    }

    @Test
    public void aUsbStickIsCountedWhenInserted() throws Exception {
        MainActivity activity = Start.launch();
        // Sends a media-mounted broadcast for a storage path; the activity answers with a toast
        // once its scan of that volume ends.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/ABCD")));
        assertTrue(Start.await(() -> toast(activity).startsWith("已接入 U 盘"), 5000));
        // This TV's file system has no USB volume with packages.
        assertEquals("已接入 U 盘，未在根目录或 MiroLin 文件夹找到 .apk", toast(activity));
        // With no package found, usbApkCount stays at 0.
        assertEquals(0, activity.usbApkCount);
    }
}
