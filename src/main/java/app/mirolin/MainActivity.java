/*
 * The app's only activity and the host of everything on screen: a 1920 by 1080 dp stage with the
 * tab bar, clock and status chip over the six tab pages, the overlay stack above them and the
 * toast above all. It routes the remote's keys (Back to the top overlay, then the page, then the
 * tab bar; MENU to the focused view's tag_menu action; the rest to the page before focus moves),
 * holds the push state the register call returns, and runs the event poller while resumed.
 */
package app.mirolin;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.adb.DownloadTask;
import app.adb.InstallStatus;
import app.adb.Installer;
import app.mirolin.ui.ActionClickListener;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.AppRowHandler;
import app.mirolin.ui.ConnectionTask;
import app.mirolin.ui.DeviceRegisterCall;
import app.mirolin.ui.EventPollRunnable;
import app.mirolin.ui.FocusOverlayRunnable;
import app.mirolin.ui.FocusTracker;
import app.mirolin.ui.KeyPanel;
import app.mirolin.ui.MainButtonListener;
import app.mirolin.ui.MediaReceiver;
import app.mirolin.ui.SidePanel;
import app.mirolin.ui.Tab;
import app.mirolin.ui.TabFocusListener;
import app.mirolin.ui2.AppListPage;
import app.mirolin.ui2.CodeLookupPanel;
import app.mirolin.ui2.InstallPage;
import app.mirolin.ui2.PushPairingView;
import app.mirolin.ui2.SearchPanel;
import app.mirolin.ui2.SettingsScreen;
import app.network.Dispatcher;
import app.network.MainThreadTask;
import app.network.Prefs;
import kotlin.collections.ArrayDeque;
import install.InstallProgressPage;
import install.PermissionScreen;
import kotlin.jvm.functions.Function0;
import ui.FontWeight;
import ui.IndicatorDrawable;
import ui.Theme;

public class MainActivity extends Activity {
    /** The open overlays, the top one last. */
    public final ArrayDeque<SidePanel> overlayStack = new ArrayDeque<>();
    public FrameLayout overlayHost;
    /** Tab to page; pages are built the first time their tab is shown. */
    public final LinkedHashMap<Tab, KeyPanel> pages = new LinkedHashMap<>();
    public Tab currentTab = Tab.CODE;
    /** The tab bar's view for each tab. */
    public final LinkedHashMap<Tab, FrameLayout> tileViews = new LinkedHashMap<>();
    /** The pending tab switch that TabFocusListener debounces. */
    public MainThreadTask tabSwitchTask;
    public View toastWrap;
    /** Whether the server answers; null while unknown. */
    public volatile Boolean connected;
    /** When a phone last opened the push page. */
    public long phoneConnectedAt;
    /** The outcome of the last register call. */
    public Boolean pushReady;
    /** The push code; null while there is none. */
    public String pushCode;
    public String pushUrl;
    /** When the push code expires, in epoch ms. */
    public long pushExpiresAt;
    public List<JSONObject> trustedDevices = new ArrayList<>();
    public List<JSONObject> blockedDevices = new ArrayList<>();
    /** Pushes put off with "later", waiting on the push page. */
    public final ArrayList<JSONObject> pushedItems = new ArrayList<>();
    /** Event ids already handed on; the poller threads add to it. */
    public final Set<String> seenItems = Collections.synchronizedSet(new HashSet<>());
    public Thread pushThread;
    public boolean resumed;
    /** The number of .apk files found on USB storage. */
    public int usbApkCount;

    private FrameLayout stage;
    private FrameLayout pageHost;
    private LinearLayout tabBar;
    private TextView clockText;
    private TextView statusChip;
    private TextView toastText;
    private MainThreadTask clockTick;
    private MainThreadTask toastFade;
    private FocusTracker focusTracker;
    private MediaReceiver mediaReceiver;
    private ConnectionTask installerListener;

    /**
     * Registers the TV with the server (keeping the push code) and then refreshes the push state
     * and the pages that show it, before running then. The mask is a
     * leftover default-argument mask and is not used.
     */
    public static void registerDevice(MainActivity activity, Function0 then, int mask) {
        Dispatcher.runAsync(new DeviceRegisterCall(false), new AppRowHandler(activity, then, 0));
    }

    public static void showMessage(MainActivity activity, String text) {
        activity.showMessage(text, 2800L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts are written for a stage 1920 dp wide, whatever the screen's own density.
        Theme.density = getResources().getDisplayMetrics().widthPixels / 1920f;
        // Despite its name this flag is the key-sound setting.
        Theme.keySoundEnabled = Prefs.isSoundEnabled();
        Theme.applyTheme(Prefs.isDarkTheme());
        buildStage();
        updateClock();
        focusTracker = new FocusTracker(this);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(focusTracker);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MEDIA_MOUNTED");
        filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        filter.addAction("android.intent.action.MEDIA_EJECT");
        filter.addDataScheme("file");
        mediaReceiver = new MediaReceiver(this, 1);
        registerReceiver(mediaReceiver, filter);
        installerListener = new ConnectionTask(this, 6);
        Installer.addListener(installerListener);
        Installer.probeAdb();
        registerDevice(this, null, 3);
    }

    private void buildStage() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Theme.colorPrimary);
        stage = new FrameLayout(this);
        root.addView(stage, new FrameLayout.LayoutParams(Theme.dpToPx(1920), Theme.dpToPx(1080), Gravity.CENTER));
        pageHost = new FrameLayout(this);
        stage.addView(pageHost, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        tabBar = AppUtils.horizontalLayoutAuto(this, 10, 2);
        tabBar.setClipChildren(false);
        for (Tab tab : Tab.values()) {
            FrameLayout tile = new FrameLayout(this);
            TextView label = AppUtils.createText(this, tab.label, 26, Theme.colorOutline, FontWeight.MED, 16);
            tile.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            tile.setPadding(Theme.dpToPx(30), 0, Theme.dpToPx(30), 0);
            tile.setFocusable(true);
            tile.setOnFocusChangeListener(new TabFocusListener(this, tab));
            tile.setOnClickListener(new ActionClickListener(this, tab, 0));
            tileViews.put(tab, tile);
            tabBar.addView(tile, AppUtils.linearParams(0, Theme.dpToPx(64), 1));
            updateTabStyle(tab);
        }
        AppUtils.addPositionedViewAuto(stage, tabBar, 80, 60, 0, 8);

        LinearLayout status = AppUtils.horizontalLayoutAuto(this, 24, 2);
        clockText = AppUtils.createText(this, "", 30, Theme.colorAccent, FontWeight.LIGHT, 16);
        statusChip = AppUtils.createText(this, "", 21, Theme.colorOutline, FontWeight.MED, 16);
        statusChip.setGravity(Gravity.CENTER);
        statusChip.setPadding(Theme.dpToPx(22), 0, Theme.dpToPx(22), 0);
        AppUtils.styleTextFocus(statusChip, 999, Theme.colorOverlayLow, Theme.colorAccent, 1.05f);
        statusChip.setOnClickListener(new MainButtonListener(this, 0));
        status.addView(statusChip, AppUtils.linearParams(0, Theme.dpToPx(52), 1));
        status.addView(clockText);
        FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Theme.dpToPx(64), Gravity.TOP | Gravity.END);
        statusParams.topMargin = Theme.dpToPx(60);
        statusParams.rightMargin = Theme.dpToPx(80);
        stage.addView(status, statusParams);

        overlayHost = new FrameLayout(this);
        stage.addView(overlayHost, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        toastText = AppUtils.createText(this, "", 24, Theme.colorPrimary, FontWeight.MED, 16);
        toastText.setMaxLines(2);
        toastText.setBackground(Theme.createRoundedDrawable(Theme.colorAccent, 999, 0));
        toastText.setPadding(Theme.dpToPx(36), Theme.dpToPx(18), Theme.dpToPx(36), Theme.dpToPx(18));
        FrameLayout.LayoutParams toastParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        toastParams.bottomMargin = Theme.dpToPx(96);
        stage.addView(toastText, toastParams);
        toastText.setAlpha(0f);
        toastWrap = toastText;

        setContentView(root);
        scaleStage(false);
        refreshStatus();
        updateTabDots();
    }

    private KeyPanel createPage(Tab tab) {
        switch (tab) {
            case CODE:
                return new CodeLookupPanel(this);
            case SEARCH:
                return new SearchPanel(this);
            case PUSH:
                return new PushPairingView(this);
            case ESSENTIALS:
                return new AppListPage(this);
            case APPS:
                return new InstallPage(this);
            default:
                return new SettingsScreen(this);
        }
    }

    /**
     * Shows the tab's page (building it the first time) and tells it it is shown through
     * onShown. With focusPage the focus moves into the page, to where it last was.
     */
    public void switchTab(Tab tab, boolean focusPage) {
        KeyPanel page = pages.get(tab);
        if (tab != currentTab || page == null) {
            KeyPanel old = pages.get(currentTab);
            if (old != null) {
                old.getRoot().setVisibility(View.GONE);
            }
            if (page == null) {
                page = createPage(tab);
                pages.put(tab, page);
                pageHost.addView(page.getRoot(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            page.getRoot().setVisibility(View.VISIBLE);
            Tab previous = currentTab;
            currentTab = tab;
            updateTabStyle(previous);
            updateTabStyle(tab);
            page.onShown();
        }
        if (focusPage) {
            View target = page.focusedView;
            if (target == null || !target.isShown() || !CodeLookupPanel.isDescendant(target, page.getRoot())) {
                target = page.getFocusTarget();
            }
            if (target != null) {
                target.requestFocus();
            }
        }
    }

    /** Styles a tab as focused, as the current one, or plain. */
    public void updateTabStyle(Tab tab) {
        FrameLayout tile = tileViews.get(tab);
        TextView label = (TextView) tile.getChildAt(0);
        boolean current = tab == currentTab;
        if (tile.isFocused()) {
            tile.setBackground(Theme.createRoundedDrawable(Theme.colorAccent, 999, 0));
            label.setTextColor(Theme.colorPrimary);
        } else {
            tile.setBackground(current ? Theme.createRoundedDrawable(Theme.colorSurface, 999, 0) : null);
            label.setTextColor(current ? Theme.colorAccent : Theme.colorOutline);
        }
        label.setTypeface(current || tile.isFocused() ? Theme.boldTypeface : Theme.mediumTypeface);
    }

    public void focusCurrentTab() {
        tileViews.get(currentTab).requestFocus();
    }

    /** Puts the focus back where it belongs: the top overlay, else the current page, else its tab. */
    public void restoreFocus() {
        SidePanel top = overlayStack.lastOrNull();
        View target;
        if (top != null) {
            target = top.focusedView;
            if (target == null || !target.isShown()) {
                target = top.getInitialFocus();
            }
            if (target == null) {
                target = CodeLookupPanel.findFocusable(top.getRoot());
            }
        } else {
            KeyPanel page = pages.get(currentTab);
            target = page == null ? null : page.focusedView;
            if (page != null && (target == null || !target.isShown())) {
                target = page.getFocusTarget();
            }
        }
        if (target == null || !target.requestFocus()) {
            focusCurrentTab();
        }
    }

    /** Marks with a dot the tabs that have something new: APPS (USB packages, updates) and PUSH. */
    public void updateTabDots() {
        KeyPanel apps = pages.get(Tab.APPS);
        int updates = apps instanceof InstallPage ? ((Map) ((InstallPage) apps).updateMap).size() : 0;
        tileViews.get(Tab.APPS).setForeground(usbApkCount + updates > 0 ? new IndicatorDrawable(0) : null);
        tileViews.get(Tab.PUSH).setForeground(pushedItems.isEmpty() ? null : new IndicatorDrawable(0));
    }

    public void pushOverlay(SidePanel panel) {
        overlayStack.addLast(panel);
        overlayHost.addView(panel.getRoot(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blockStageFocus();
        overlayHost.post(new FocusOverlayRunnable(panel, this));
    }

    /** Closes the overlay if it is open: its close hook runs and the focus moves back at once. */
    public void dismissOverlay(SidePanel panel) {
        if (!overlayStack.remove(panel)) {
            return;
        }
        panel.onClosed();
        FrameLayout root = panel.getRoot();
        root.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        root.animate().alpha(0f).setDuration(160L).withEndAction(new FocusOverlayRunnable(this, panel)).start();
        blockStageFocus();
        restoreFocus();
    }

    // While an overlay is open the D-pad must not move the focus into the stage underneath.
    private void blockStageFocus() {
        int focusability = overlayStack.isEmpty() ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS;
        pageHost.setDescendantFocusability(focusability);
        tabBar.setDescendantFocusability(focusability);
        ((ViewGroup) statusChip.getParent()).setDescendantFocusability(focusability);
    }

    /**
     * Queues the tasks, or first asks for the right to install when neither adb nor the system
     * installer may be used; PermissionScreen queues them again once it is given.
     */
    public void queueInstall(List<DownloadTask> tasks, boolean showProgress) {
        if (Installer.state != InstallStatus.READY && Installer.state != InstallStatus.NEEDS_APPROVAL
                && !Installer.canInstallPackages()) {
            pushOverlay(new PermissionScreen(this, tasks));
            return;
        }
        Installer.enqueue(tasks);
        if (showProgress) {
            showInstallProgress();
        }
    }

    /** Opens (or refreshes) the install progress page. */
    public void showInstallProgress() {
        for (SidePanel panel : overlayStack) {
            if (panel instanceof InstallProgressPage) {
                ((InstallProgressPage) panel).refresh();
                return;
            }
        }
        if (!Installer.getTasks().isEmpty()) {
            pushOverlay(new InstallProgressPage(this));
        }
    }

    public void startPushListener() {
        if (pushThread == null && Prefs.isPushEnabled()) {
            pushThread = new Thread(new EventPollRunnable(this, 0), "mirolin-events");
            pushThread.start();
        }
    }

    /**
     * Colours are copied into views when they are built, so a theme change rebuilds the stage and
     * its pages in place (the overlays close); the in-memory state stays. message, the new
     * setting's label, is shown as a toast.
     */
    public void applyTheme(String message) {
        boolean dark = Prefs.isDarkTheme();
        if (dark == Theme.darkMode && message == null) {
            return;
        }
        Theme.applyTheme(dark);
        KeyPanel old = pages.get(currentTab);
        releasePages();
        buildStage();
        switchTab(currentTab, false);
        if (old instanceof SettingsScreen) {
            ((SettingsScreen) pages.get(currentTab)).setPage(((SettingsScreen) old).currentPage);
        }
        restoreFocus();
        updateClock();
        if (message != null) {
            showMessage(message, 2800L);
        }
    }

    // Closes the overlays and drops the pages, with the installer listeners they registered.
    private void releasePages() {
        for (SidePanel panel : overlayStack) {
            panel.onClosed();
        }
        overlayStack.clear();
        for (KeyPanel page : pages.values()) {
            if (page instanceof CodeLookupPanel) {
                Installer.listeners.remove(((CodeLookupPanel) page).changeListener);
            } else if (page instanceof SettingsScreen) {
                Installer.listeners.remove(((SettingsScreen) page).refreshListener);
            }
        }
        pages.clear();
        tileViews.clear();
    }

    /** Shrinks the stage about its centre to keep it inside the overscan safe area (0, 3 or 5 % a side). */
    public void scaleStage(boolean animate) {
        float scale = 1f - 2 * Prefs.overscan() / 100f;
        if (animate) {
            stage.animate().scaleX(scale).scaleY(scale).setDuration(220L).start();
        } else {
            stage.setScaleX(scale);
            stage.setScaleY(scale);
        }
    }

    /** Shows the time and comes back at the next minute, checking the automatic theme on the way. */
    public void updateClock() {
        clockText.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        Dispatcher.cancel(clockTick);
        clockTick = Dispatcher.postDelayed(60000L - System.currentTimeMillis() % 60000L, new ConnectionTask(this, 0));
        new ConnectionTask(this, 5).invoke();
    }

    public void showMessage(String text, long durationMs) {
        toastText.setText(text);
        toastWrap.animate().cancel();
        toastWrap.setTranslationY(0f);
        toastWrap.setAlpha(1f);
        Dispatcher.cancel(toastFade);
        toastFade = Dispatcher.postDelayed(durationMs, new ConnectionTask(this, 7));
    }

    /** The chip at the top right: installs in progress first, then a lost server, else online. */
    public void refreshStatus() {
        int unfinished = 0;
        for (DownloadTask task : Installer.getTasks()) {
            if (!task.isFinished()) {
                unfinished++;
            }
        }
        if (unfinished > 0) {
            statusChip.setText("↓ 正在安装 " + unfinished + " 个");
            statusChip.setTextColor(Theme.colorHighlight);
        } else if (Boolean.FALSE.equals(connected)) {
            statusChip.setText("● 未连接服务器");
            statusChip.setTextColor(Theme.colorWarning);
        } else {
            statusChip.setText(connected == null ? "○ 正在连接" : "● 已连接");
            statusChip.setTextColor(connected == null ? Theme.colorOutline : Theme.colorSuccess);
        }
    }

    /** Applies a register result: the server counts as reached when it answered. */
    public void refreshPushState() {
        connected = pushReady;
        refreshStatus();
        updateTabDots();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        AppUtils.lastActivityTime = System.currentTimeMillis();
        startPushListener();
        SidePanel top = overlayStack.lastOrNull();
        KeyPanel page = pages.get(currentTab);
        if (top != null) {
            // Back from system settings: an overlay re-checks what it waits for.
            top.onResume();
        } else if (page == null) {
            switchTab(currentTab, true);
        } else {
            page.onShown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (pushThread != null) {
            pushThread.interrupt();
            pushThread = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return code == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
        }
        if (Theme.keySoundEnabled && (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER
                || code == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            getWindow().getDecorView().playSoundEffect(SoundEffectConstants.CLICK);
        }
        SidePanel top = overlayStack.lastOrNull();
        KeyPanel page = pages.get(currentTab);
        if (code == KeyEvent.KEYCODE_BACK) {
            if (top != null) {
                // handleBack is the overlay's own Back handler.
                if (!top.handleBack()) {
                    dismissOverlay(top);
                }
                return true;
            }
            if (page != null && page.consumesBack()) {
                return true;
            }
            if (page != null && CodeLookupPanel.isDescendant(getCurrentFocus(), page.getRoot())) {
                focusCurrentTab();
                return true;
            }
            // From the tab bar Back leaves the app.
            finish();
            return true;
        }
        if (code == KeyEvent.KEYCODE_MENU) {
            View focus = getCurrentFocus();
            Object action = focus == null ? null : focus.getTag(R.id.tag_menu);
            if (action instanceof Function0) {
                ((Function0) action).invoke();
                return true;
            }
        }
        if (top == null && page != null && page.onKey(code, event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        KeyPanel page = pages.get(Tab.APPS);
        // Code 7 is the storage permission asked for on the USB and local packages tab.
        if (requestCode == 7 && page instanceof InstallPage) {
            InstallPage installPage = (InstallPage) page;
            if (installPage.root.getVisibility() == View.VISIBLE && installPage.focusIndex == 3) {
                installPage.refreshList();
            }
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalFocusChangeListener(focusTracker);
        unregisterReceiver(mediaReceiver);
        Installer.listeners.remove(installerListener);
        releasePages();
        Dispatcher.cancel(tabSwitchTask);
        Dispatcher.cancel(clockTick);
        Dispatcher.cancel(toastFade);
        super.onDestroy();
    }
}
