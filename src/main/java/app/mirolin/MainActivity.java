package app.mirolin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import app.adb.DownloadTask;
import app.mirolin.ui.KeyPanel;
import app.mirolin.ui.SidePanel;
import app.mirolin.ui.Tab;
import app.network.MainThreadTask;
import functions.Action;
import kotlin.collections.ArrayDeque;

public class MainActivity extends Activity {
    public static int DEFAULT_FLAG = 0;

    public final ArrayDeque<SidePanel> overlayStack = new ArrayDeque<>();
    public FrameLayout overlayHost;
    public final LinkedHashMap<Tab, KeyPanel> pages = new LinkedHashMap<>();
    public Tab currentTab = Tab.CODE;
    public final LinkedHashMap<Tab, FrameLayout> tileViews = new LinkedHashMap<>();
    public MainThreadTask clockTask;
    public View toastWrap;
    public volatile Boolean connected;
    public long lastCheck;
    public Boolean pushReady;
    public String pushCode;
    public String pushUrl;
    public long pushExpiresAt;
    public List<JSONObject> trustedDevices = new ArrayList<>();
    public List<JSONObject> blockedDevices = new ArrayList<>();
    public final ArrayList<JSONObject> pushedItems = new ArrayList<>();
    public final Set<String> seenItems = Collections.synchronizedSet(new HashSet<>());
    public Thread pushThread;
    public boolean resumed;
    public int activeCount;

    public static void checkPermissions(MainActivity activity, Action then, int mask) {
    }

    public static void showMessage(MainActivity activity, String text) {
        activity.showMessage(text, 2800L);
    }

    public static View findFocusable(View view) {
        return null;
    }

    public static boolean isDescendant(View view, ViewGroup group) {
        return false;
    }

    public void showMessage(String text, long durationMs) {
    }

    public void switchTab(Tab tab, boolean focusPage) {
    }

    public void updateTabStyle(Tab tab) {
    }

    public void focusCurrentTab() {
    }

    public void restoreFocus() {
    }

    public void updateTabVisibility() {
    }

    public void pushOverlay(SidePanel panel) {
    }

    public void dismissOverlay(SidePanel panel) {
    }

    public void queueInstall(List<DownloadTask> tasks, boolean showProgress) {
    }

    public void showPermissionPage() {
    }

    public void startPushListener() {
    }

    public void applyTheme(String message) {
    }

    public void scaleStage(boolean animate) {
    }

    public void updateClock() {
    }

    public void refreshStatus() {
    }

    public void refreshPushState() {
    }
}
