/*
 * Tests the push page and pushes from a phone, driven through the TV's own screen. open waits for
 * a push code and switches to the PUSH tab. pushed has the test backend send a push and waits
 * until a PushDialog is the top overlay. lastAnswer picks the TV's newest reply out of what the
 * backend recorded. The tests chain these helpers with clicks, and they poll with Start.await
 * because answers, installs and progress reports arrive asynchronously.
 */
package app.mirolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import app.adb.Installer;
import app.adb.TaskState;
import app.mirolin.ui.Tab;
import app.mirolin.ui2.PushPairingView;
import app.network.Prefs;
import backend.Backend;
import install.InstallProgressPage;
import install.PushDialog;
import tv.Start;

/** The 推送 page and pushes from a phone. */
public class PushTest extends TvTest {
    static PushPairingView open(MainActivity activity) {
        // Callers read activity.pushCode right after this, so the tab is opened only once the code
        // is set; the wait gives up after 5000 ms and fails the assertion.
        assertTrue(Start.await(() -> activity.pushCode != null, 5000));
        activity.switchTab(Tab.PUSH, true);
        return (PushPairingView) activity.pages.get(Tab.PUSH);
    }

    static PushDialog pushed(MainActivity activity, String device, String app) throws Exception {
        // The sender id is "id-" plus the device name, so a later push that reuses the name, as
        // the trust test does, comes from the same phone.
        Start.backend().push(Prefs.tvId(), "id-" + device, device, app);
        assertTrue(Start.await(() -> activity.overlayStack.lastOrNull() instanceof PushDialog, 5000));
        return (PushDialog) activity.overlayStack.lastOrNull();
    }

    static JSONObject lastAnswer(Backend backend) throws Exception {
        List<JSONObject> answers = backend.posts("/api/push/");
        // Drops every post whose path does not end in "/respond", such as the ".../progress"
        // reports posted under the same prefix, so the last element is the newest answer; with no
        // answers left, get(-1) throws IndexOutOfBoundsException.
        answers.removeIf(post -> !post.optString("path").endsWith("/respond"));
        return answers.get(answers.size() - 1);
    }

    @Test
    public void theCodeAndItsQrLeadToThePushAddressAndARefreshReplacesIt() throws Exception {
        MainActivity activity = Start.launch();
        PushPairingView page = open(activity);
        String code = activity.pushCode;
        // The code is shown split after its third character: a code "123456" would appear as "123
        // 456".
        assertNotNull(find(page.rootLayout, code.substring(0, 3) + " " + code.substring(3)));
        assertNotNull(find(page.rootLayout, "7 天后自动更换"));
        assertNotNull(find(page.rootLayout, "局域网推送"));
        assertNotNull(find(page.rootLayout, "扫码推送到「客厅电视」"));
        assertTrue(Start.await(() -> page.qrImage.getDrawable() instanceof BitmapDrawable, 5000));
        String read = readQr(page.qrImage);
        // Decoding the bitmap proves the QR holds the backend URL, then "/p/", then the code.
        assertEquals(Start.backend().url() + "/p/" + code, read);

        click(activity, "刷新推送码");
        // The code is replaced asynchronously, so the test polls until pushCode differs from the
        // captured one.
        assertTrue(Start.await(() -> !code.equals(activity.pushCode), 5000));
        assertEquals("推送码已更换，旧码立即失效", toast(activity));
    }

    @Test
    public void receivingPausesAndResumes() throws Exception {
        MainActivity activity = Start.launch();
        open(activity);
        click(activity, "接收中 · 点击暂停");
        // Pausing both clears the Prefs flag and drops the push thread, and resuming restores
        // both.
        assertFalse(Prefs.isPushEnabled());
        assertNull(activity.pushThread);
        assertEquals("已暂停接收远程推送", toast(activity));
        click(activity, "已暂停 · 点击开启");
        assertTrue(Prefs.isPushEnabled());
        assertNotNull(activity.pushThread);
    }

    @Test
    public void theTvIsRenamedThroughTheRoomNames() throws Exception {
        MainActivity activity = Start.launch();
        open(activity);
        click(activity, "切换电视名");
        // From the stored "客厅电视", one press moves to the next room name, "卧室电视".
        assertEquals("卧室电视", Prefs.tvName());
        assertTrue(Start.await(() -> toast(activity).equals("已将这台设备命名为「卧室电视」"), 5000));
        // A name not in the list starts the list over.
        Prefs.preferences().edit().putString("tvName", "书房的电视").commit();
        click(activity, "切换电视名");
        // "书房的电视" is not among the room names, so the press starts over at "客厅电视".
        assertEquals("客厅电视", Prefs.tvName());
    }

    @Test
    public void aTrustedPhoneInstallsAtOnceUntilItIsRemovedWithTwoPresses() throws Exception {
        MainActivity activity = Start.launch();
        PushPairingView page = open(activity);
        pushed(activity, "小米手机", "weather");
        // Ticking trust before accepting adds trust:true to the answer and later shows the phone
        // as a "✓" pill.
        click(activity, "以后信任「小米手机」，推送免确认直接装");
        click(activity, "✓  接收并安装");
        Backend backend = Start.backend();
        // The body is compared as a whole string, so an extra field or a different key order would
        // fail it.
        assertEquals("{\"action\":\"accept\",\"trust\":true}", lastAnswer(backend).getJSONObject("body").toString());
        assertTrue(Start.await(() -> find(page.rootLayout, "✓ 小米手机") != null, 5000));

        // The next push from it installs without asking.
        activity.dismissOverlay(activity.overlayStack.lastOrNull());
        // The returned id names this push and builds its progress path below.
        String id = Start.backend().push(Prefs.tvId(), "id-小米手机", "小米手机", "cast");
        String progress = "/api/push/" + id + "/progress";
        assertTrue(Start.await(() -> toast(activity).equals("「小米手机」推送了 投屏助手，正在安装"), 5000));
        // A trusted phone gets a toast and a direct install, with no confirmation dialog.
        assertFalse(activity.overlayStack.lastOrNull() instanceof PushDialog);
        assertTrue(Start.await(() -> InstallTest.installed("demo.tv.cast"), 10000));
        // The phone is told how the install goes, ending with "installed".
        assertTrue(Start.await(() -> backend.posts(progress).stream()
                .anyMatch(report -> report.optJSONObject("body").optString("status").equals("installed")), 5000));
        // The first progress report is "downloading", so reports run from download through to
        // "installed".
        assertEquals("downloading", backend.posts(progress).get(0).getJSONObject("body").getString("status"));

        // One press arms the pill and leaving it disarms it; two presses remove the phone.
        View pill = (View) find(page.rootLayout, "✓ 小米手机").getParent();
        pill.requestFocus();
        pill.performClick();
        assertNotNull(find(page.rootLayout, "再按一次移除「小米手机」"));
        // Moving focus back to the tab leaves the pill, which disarms it and brings back the "✓"
        // label.
        activity.focusCurrentTab();
        assertNotNull(find(page.rootLayout, "✓ 小米手机"));
        pill.requestFocus();
        pill.performClick();
        pill.performClick();
        assertTrue(Start.await(() -> toast(activity).equals("已移除「小米手机」，后续推送需要确认"), 5000));
        // After removal, the backend lists no trusted devices for this TV.
        assertTrue(backend.devices(Prefs.tvId(), true).isEmpty());
    }

    @Test
    public void aBlockedPhoneIsUnblockedFromItsPill() throws Exception {
        MainActivity activity = Start.launch();
        PushPairingView page = open(activity);
        pushed(activity, "平板", "music");
        click(activity, "拒绝并拉黑此设备（可在「推送」页解除）");
        Backend backend = Start.backend();
        assertEquals("block", lastAnswer(backend).getJSONObject("body").getString("action"));
        assertTrue(Start.await(() -> find(page.rootLayout, "⊘ 平板") != null, 5000));
        View pill = (View) find(page.rootLayout, "⊘ 平板").getParent();
        // Two presses lift the block, the first arming and the second acting, as with the trusted
        // pill.
        pill.performClick();
        pill.performClick();
        assertTrue(Start.await(() -> toast(activity).equals("已解除拉黑「平板」"), 5000));
        assertTrue(backend.devices(Prefs.tvId(), false).isEmpty());
    }

    @Test
    public void aPushPutOffWaitsOnThePushPageAndARepeatIsIgnored() throws Exception {
        MainActivity activity = Start.launch();
        PushPairingView page = open(activity);
        PushDialog dialog = pushed(activity, "小米手机", "karaoke");
        // BACK closes the dialog, answers "later" and keeps the push as a row on the push page.
        Start.press(activity, "BACK");
        assertNull(activity.overlayStack.lastOrNull());
        assertEquals("later", lastAnswer(Start.backend()).getJSONObject("body").getString("action"));
        assertEquals(1, activity.pushedItems.size());
        assertNotNull(find(page.rootLayout, "「小米手机」推送的 家庭K歌"));

        // The phone's network sends the same push again: it is not shown twice.
        Start.backend().resend(dialog.pushInfo.getString("id"));
        // The condition is never true, so this just waits the full 1500 ms, giving a resent push
        // time to raise a dialog if it were going to.
        Start.await(() -> false, 1500);
        assertNull(activity.overlayStack.lastOrNull());

        // Accepting from the page row removes the item and opens InstallProgressPage instead of a
        // PushDialog.
        click(activity, "接收并安装");
        assertTrue(activity.pushedItems.isEmpty());
        assertTrue(activity.overlayStack.lastOrNull() instanceof InstallProgressPage);
        assertTrue(Start.await(() -> InstallTest.installed("demo.tv.karaoke"), 10000));
        assertTrue(Start.await(() -> Installer.getTasks().get(0).state == TaskState.DONE, 5000));
        assertEquals("accept", lastAnswer(Start.backend()).getJSONObject("body").getString("action"));
        // After the install, the top overlay is no longer the original dialog.
        assertNotEquals(dialog, activity.overlayStack.lastOrNull());
    }
}
