/*
 * Covers the 装机必备 tab (AppListPage) and the InstallDetailView overlay that its collection tiles
 * open. open waits for the collection list; openCollection adds a tile click and waits for the
 * overlay. The tests then check a reload after a failed load, installing a whole collection,
 * hand-picking apps, and a single app tile that either refuses an incompatible app or opens an
 * installed one.
 */
package app.mirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.adb.DownloadTask;
import app.adb.Installer;
import app.adb.TaskState;
import app.mirolin.ui.Tab;
import app.mirolin.ui2.AppListPage;
import app.network.Prefs;
import install.InstallDetailView;
import install.InstallProgressPage;
import tv.Start;

/**
 * The 装机必备 page and the detail page it opens: install a whole collection, pick apps by
 * hand, act on one app.
 */
public class EssentialsTest extends TvTest {
    /**
     * Returns only once a known collection tile has appeared, so callers can click tiles by name.
     */
    static AppListPage open(MainActivity activity) {
        activity.switchTab(Tab.ESSENTIALS, true);
        AppListPage page = (AppListPage) activity.pages.get(Tab.ESSENTIALS);
        assertTrue(Start.await(() -> find(page.listLayout, "新电视必装") != null, 5000));
        return page;
    }

    static InstallDetailView openCollection(MainActivity activity, String name) {
        open(activity);
        click(activity, name);
        assertTrue(Start.await(() -> activity.overlayStack.lastOrNull() instanceof InstallDetailView, 5000));
        // The overlay at the top of the stack is the detail page that was just opened.
        return (InstallDetailView) activity.overlayStack.lastOrNull();
    }

    @Test
    public void thePageLoadsAfterAnErrorWhenReloaded() throws Exception {
        MainActivity activity = Start.launch();
        // The server setting is changed before the tab first loads, so the page's first load fails
        // and shows its error state.
        Prefs.preferences().edit().putString("server", "http://127.0.0.1:9").commit();
        activity.switchTab(Tab.ESSENTIALS, true);
        AppListPage page = (AppListPage) activity.pages.get(Tab.ESSENTIALS);
        assertTrue(Start.await(() -> find(page.listLayout, "请检查网络连接后重试") != null, 5000));
        Prefs.preferences().edit().putString("server", Start.backend().url()).commit();
        // The reload button picks up the restored server setting, and the list then shows several
        // collections.
        click(activity, "重新加载");
        assertTrue(Start.await(() -> find(page.listLayout, "新电视必装") != null, 5000));
        assertNotNull(find(page.listLayout, "影视娱乐"));
        assertNotNull(find(page.listLayout, "孩子爱看"));
    }

    @Test
    public void aWholeCollectionIsInstalledFromItsTile() throws Exception {
        MainActivity activity = Start.launch();
        InstallDetailView detail = openCollection(activity, "运动健身");
        // The detail page keeps the collection's code, F1T8 for 运动健身.
        assertEquals("F1T8", detail.code);
        detail.primaryButton.performClick();
        Start.settle();
        assertTrue(activity.overlayStack.lastOrNull() instanceof InstallProgressPage);
        // The collection yields two tasks, one each for demo.tv.fit and demo.tv.music, and the
        // test waits until all are DONE.
        assertEquals(2, Installer.getTasks().size());
        assertTrue(Start.await(() -> Installer.getTasks().stream().allMatch(t -> t.state == TaskState.DONE), 10000));
        assertTrue(InstallTest.installed("demo.tv.fit") && InstallTest.installed("demo.tv.music"));
    }

    @Test
    public void handPickedAppsAreInstalledWithoutTheUnticked() throws Exception {
        MainActivity activity = Start.launch();
        InstallDetailView detail = openCollection(activity, "孩子爱看");
        click(activity, "自选安装");
        // Every installable app starts ticked; 游戏中心 needs a newer Android and is left out.
        assertEquals(2, detail.selectedPackages.size());
        click(activity, "影视大全");
        assertEquals(1, detail.selectedPackages.size());
        click(activity, "儿童动画");
        detail.primaryButton.performClick();
        assertEquals("请先在下方勾选要安装的应用", toast(activity));
        // Ticking 儿童动画 again leaves it the only one selected, so exactly one task is queued, for
        // demo.tv.kids with the collection's code K1D5.
        click(activity, "儿童动画");
        detail.primaryButton.performClick();
        Start.settle();
        assertEquals(1, Installer.getTasks().size());
        DownloadTask task = Installer.getTasks().get(0);
        assertEquals("demo.tv.kids", task.remoteInfo.pkg);
        assertEquals("K1D5", task.installCode);
    }

    @Test
    public void oneAppsTileRefusesAnIncompatibleAppAndOpensAnInstalledOne() throws Exception {
        MainActivity activity = Start.launch();
        InstallDetailView detail = openCollection(activity, "孩子爱看");
        click(activity, "游戏中心");
        // An incompatible app only shows the requirement toast and queues nothing.
        assertEquals("需要 Android API 36 或更高版本", toast(activity));
        assertTrue(Installer.getTasks().isEmpty());
        // On a compatible app that is not yet installed, the click starts an install.
        click(activity, "儿童动画");
        assertTrue(Start.await(() -> InstallTest.installed("demo.tv.kids"), 10000));
        activity.dismissOverlay(activity.overlayStack.lastOrNull());
        // Dismissing the progress overlay returns to the same detail instance, not a new one.
        assertSame(detail, activity.overlayStack.lastOrNull());
        // Once the app is installed, the same tile opens it instead of installing again.
        click(activity, "儿童动画");
        assertEquals("demo.tv.kids", org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }
}
