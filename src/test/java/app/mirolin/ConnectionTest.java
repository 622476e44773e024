/*
 * Checks the server link as the user sees it: the connected flag and status chip after launch, the
 * settings page's server check for a working and a failing server setting, reconnecting from the
 * chip, and the event poller relaying a phone's connection and a push from the backend to the push
 * page and a PushDialog.
 */
package app.mirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.mirolin.ui.Tab;
import app.mirolin.ui2.InstallSection;
import app.mirolin.ui2.PushPairingView;
import app.mirolin.ui2.SettingsScreen;
import app.network.Prefs;
import install.PushDialog;
import tv.Start;

/** The link to the server: checking and reconnecting it, and the event poller. */
public class ConnectionTest extends TvTest {
    @Test
    public void theServerCheckAndTheStatusChipFollowTheServer() throws Exception {
        MainActivity activity = Start.launch();
        // connected is a Boolean compared with Boolean.TRUE, so a value still null counts as not
        // connected.
        assertTrue(Start.await(() -> Boolean.TRUE.equals(activity.connected), 5000));
        assertTrue(find(activity, "已连接") != null);

        activity.switchTab(Tab.SETTINGS, true);
        ((SettingsScreen) activity.pages.get(Tab.SETTINGS)).setPage(InstallSection.DEVICE);
        click(activity, "服务器");
        assertTrue(Start.await(() -> toast(activity).equals("服务器连接正常"), 5000));
        assertTrue(find(activity, "正常") != null);

        // The server goes away: the check and the chip say so, and the chip reconnects.
        Prefs.preferences().edit().putString("server", "http://127.0.0.1:9").commit();
        // The preference was written with commit, which writes synchronously, so this check
        // already uses the new setting.
        click(activity, "服务器");
        assertTrue(Start.await(() -> toast(activity).startsWith("无法连接 http://127.0.0.1:9"), 5000));
        assertTrue(find(activity, "未连接服务器") != null);
        // The backend's setting is restored before clicking the chip, so the reconnect it starts
        // can succeed.
        Prefs.preferences().edit().putString("server", Start.backend().url()).commit();
        click(activity, "● 未连接服务器");
        assertEquals("正在重新连接服务器…", toast(activity));
        assertTrue(Start.await(() -> find(activity, "已连接") != null, 5000));
    }

    @Test
    public void thePollerMarksTheConnectionAndHandsPushesOn() throws Exception {
        MainActivity activity = Start.launch();
        // Both a connection and a push code must exist before the backend events are sent below.
        assertTrue(Start.await(() -> Boolean.TRUE.equals(activity.connected) && activity.pushCode != null, 5000));
        activity.switchTab(Tab.PUSH, true);
        PushPairingView page = (PushPairingView) activity.pages.get(Tab.PUSH);

        // The backend marks a phone as connected for this TV's id; the poller is expected to turn
        // that into the page's status text.
        Start.backend().connect(Prefs.tvId());
        assertTrue(Start.await(() -> page.statusLabel.getText().toString().equals("手机已连接，正在挑选应用…"), 5000));

        Start.backend().push(Prefs.tvId(), "phone-1", "小米手机", "cast");
        assertTrue(Start.await(() -> activity.overlayStack.lastOrNull() instanceof PushDialog, 5000));
        assertTrue(find(activity, "投屏助手") != null);
    }
}
