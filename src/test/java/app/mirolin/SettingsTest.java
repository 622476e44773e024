/*
 * Tests the settings screen. open switches to the SETTINGS tab, focuses the menu item of the given
 * InstallSection and lets the UI settle, because focusing an entry is what fills the detail panel
 * with that section's rows. Tests then click rows by their text and check Prefs, Installer state,
 * toasts, focus and the page's currentPage. Installer state is polled because adb authorisation
 * and probing finish off the UI thread.
 */
package app.mirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;

import java.util.List;

import org.junit.Test;

import app.adb.InstallStatus;
import app.adb.Installer;
import app.adb.TaskState;
import app.mirolin.ui.Tab;
import app.mirolin.ui2.InstallSection;
import app.mirolin.ui2.SettingsScreen;
import app.mirolin.ui2.SilentInstallGuideCard;
import app.network.Prefs;
import tv.Start;
import ui.Theme;

/** The 设置 page: its sections, silent adb installs, display and sound, storage. */
public class SettingsTest extends TvTest {
    static SettingsScreen open(MainActivity activity, InstallSection section) {
        activity.switchTab(Tab.SETTINGS, true);
        SettingsScreen page = (SettingsScreen) activity.pages.get(Tab.SETTINGS);
        ((android.view.View) page.menuItems.get(section)).requestFocus();
        Start.settle();
        return page;
    }

    @Test
    public void focusingASectionShowsItsRowsAndTheDiagnosticCode() throws Exception {
        MainActivity activity = Start.launch();
        SettingsScreen page = open(activity, InstallSection.STORAGE);
        // currentPage follows the focused menu item.
        assertSame(InstallSection.STORAGE, page.currentPage);
        assertNotNull(find(page.root, "安装后删除安装包"));
        ((android.view.View) page.menuItems.get(InstallSection.ABOUT)).requestFocus();
        Start.settle();
        assertNotNull(find(page.root, "Android 15（API 35）"));
        assertTrue(Start.await(() -> page.qrImage.getDrawable() instanceof BitmapDrawable, 5000));
        String report = readQr(page.qrImage);
        // The report is the assertion message, so a failing prefix or suffix check prints the
        // whole decoded text.
        assertTrue(report, report.startsWith("MiroLin 0.1.0\nModel: robolectric robolectric\nAndroid: 15 (API 35)"));
        assertTrue(report, report.endsWith("Server: " + Start.backend().url()));
        // Shown a second time, the about page holds the same QR view again.
        open(activity, InstallSection.DEVICE);
        // Leaving the section and focusing it again must show the same qrImage and draw its bitmap
        // again.
        open(activity, InstallSection.ABOUT);
        assertTrue(page.qrImage.isShown());
        assertTrue(Start.await(() -> page.qrImage.getDrawable() instanceof BitmapDrawable, 5000));
    }

    @Test
    public void silentInstallsAreAuthorisedOnceOrExplainedWithoutAdb() throws Exception {
        MainActivity activity = Start.launch();
        // The installer reaches NEEDS_APPROVAL at launch, before any row is clicked.
        assertTrue(Start.await(() -> Installer.state == InstallStatus.NEEDS_APPROVAL, 5000));
        open(activity, InstallSection.INSTALL);
        // The TV's user refuses MiroLin's new key, then allows it.
        Start.device.userAllowsDebugging = false;
        click(activity, "本机 ADB 静默安装");
        // A refused key leaves the state at NEEDS_APPROVAL; the 10000 ms allows for the adb
        // handshake.
        assertTrue(Start.await(() -> toast(activity).equals("没有获得授权：请在电视弹窗里选择「允许」"), 10000));
        assertSame(InstallStatus.NEEDS_APPROVAL, Installer.state);
        Start.device.userAllowsDebugging = true;
        click(activity, "本机 ADB 静默安装");
        assertTrue(Start.await(() -> toast(activity).equals("授权完成，以后安装与卸载都无需再确认"), 10000));
        assertTrue(Start.await(() -> Installer.state == InstallStatus.READY, 5000));
        // The section is shown again with the new state.
        open(activity, InstallSection.DISPLAY);
        open(activity, InstallSection.INSTALL);
        // With no overlay open, this search covers the whole window.
        assertNotNull(find(activity, "已就绪"));
        click(activity, "本机 ADB 静默安装");
        // Once READY, the same row only checks that adb answers.
        assertTrue(Start.await(() -> toast(activity).equals("本机 ADB 正常"), 5000));

        // Without adb on the TV the row explains how to turn it on.
        adbGone();
        open(activity, InstallSection.DISPLAY);
        open(activity, InstallSection.INSTALL);
        click(activity, "本机 ADB 静默安装");
        // Without adb, the row opens a guide overlay instead of showing a toast.
        assertTrue(activity.overlayStack.lastOrNull() instanceof SilentInstallGuideCard);
    }

    @Test
    public void aRowThatActsKeepsItsSectionAndTheFocus() throws Exception {
        MainActivity activity = Start.launch();
        SettingsScreen page = open(activity, InstallSection.DEVICE);
        // RIGHT enters the detail panel, DOWN reaches its second row (child 1), and CENTER runs
        // that row's server check.
        press(activity, "DPAD_RIGHT,DPAD_DOWN,DPAD_CENTER");
        assertTrue(Start.await(() -> toast(activity).equals("服务器连接正常"), 5000));
        Start.settle();
        assertSame(InstallSection.DEVICE, page.currentPage);
        // An exact match finds the row's status value "正常" rather than the longer toast text.
        assertNotNull(find(page.detailPanel, "正常", true));
        assertTrue(page.detailPanel.getChildAt(1).hasFocus());
        // UP returns to the first row, and activating it changes the TV name.
        press(activity, "DPAD_UP,DPAD_CENTER");
        Start.settle();
        assertEquals("卧室电视", Prefs.tvName());
        assertNotNull(find(page.detailPanel, "卧室电视", true));
        assertTrue(page.detailPanel.getChildAt(0).hasFocus());
    }

    @Test
    public void themeSafeAreaAndKeySoundChangeAtOnce() throws Exception {
        MainActivity activity = Start.launch();
        // A stored theme out of range counts as the last one, 始终深色, so the next is automatic.
        Prefs.preferences().edit().putInt("theme", 7).commit();
        open(activity, InstallSection.DISPLAY);
        click(activity, "外观");
        // Theme 7 counts as the last theme, so the next click wraps it to 0.
        assertEquals(0, Prefs.preferences().getInt("theme", -1));
        click(activity, "外观");
        // The second click moves to "始终浅色", which clears Theme.darkMode at once.
        assertEquals("始终浅色", toast(activity));
        assertFalse(Theme.darkMode);
        // The page was rebuilt in the new colours and still shows the section.
        SettingsScreen page = (SettingsScreen) activity.pages.get(Tab.SETTINGS);
        assertSame(InstallSection.DISPLAY, page.currentPage);

        click(activity, "屏幕边缘安全区");
        // One click sets the overscan to 3, shown as "适中 3%".
        assertEquals(3, Prefs.overscan());
        assertTrue(Start.await(() -> find(page.root, "适中 3%") != null, 2000));
        android.view.View stage = (android.view.View) activity.overlayHost.getParent();
        // The scale 0.94 is 1 − 2 × 3%, that is, 3% taken from each side.
        assertTrue(Start.await(() -> Math.abs(stage.getScaleX() - 0.94f) < 0.001f, 2000));

        click(activity, "按键音效");
        assertFalse(Prefs.isSoundEnabled());
        // The key sound switch updates Prefs and Theme together.
        assertFalse(Theme.keySoundEnabled);
    }

    @Test
    public void cachedPackagesAreKeptAndCleaned() throws Exception {
        MainActivity activity = Start.launch();
        open(activity, InstallSection.STORAGE);
        // Turning auto-delete off keeps the packages cached after install, so there is something
        // to clean.
        click(activity, "安装后删除安装包");
        assertFalse(Prefs.isAutoDelete());
        activity.queueInstall(List.of(InstallTest.task("weather", null), InstallTest.task("music", null)), false);
        assertTrue(Start.await(() -> Installer.getTasks().stream().allMatch(t -> t.state == TaskState.DONE), 10000));
        click(activity, "清理安装包缓存");
        // The first clean removes the two cached packages and reports it; the second finds nothing
        // left.
        assertTrue(Start.await(() -> toast(activity).startsWith("已清理 "), 5000));
        click(activity, "清理安装包缓存");
        assertTrue(Start.await(() -> toast(activity).equals("没有可清理的安装包"), 5000));
    }
}
