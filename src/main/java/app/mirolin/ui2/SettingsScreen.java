/*
 * Builds and drives a TV settings screen: a fixed menu with one focusable row per InstallSection
 * on the left, a header, and a scrolling detail panel on the right that is rebuilt for whichever
 * section is current. The constructor lays out every view once, fills the menu's one-line
 * summaries through refreshValues, and builds the first page through rebuildPage. After that,
 * setPage swaps the page and rebuilds the panel, and onShown re-probes the installer and
 * refreshes everything while the screen is visible. onKey moves D-pad focus between menu and
 * panel, and addRow is the single builder used for every detail row.
 */
package app.mirolin.ui2;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adb.Installer;
import app.adb.InstallStatus;
import app.adb.RemoteTask;
import app.network.Dispatcher;
import app.network.PackageUtils;
import app.network.Prefs;
import app.network.ViewStyles;
import app.mirolin.MainActivity;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.AppRowHandler;
import app.mirolin.ui.DispatchTask;
import app.mirolin.ui.KeyPanel;
import app.mirolin.ui.LayoutUtils;
import app.mirolin.ui.PreflightTask;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import install.BackgroundTask;
import install.SettingsClickListener;
import kotlin.text.StringsKt;
import ui.FontWeight;
import ui.SdkVersion;
import ui.TileSpec;
import ui.TileSpecs;
import ui.Theme;
import ui.ToggleSwitchView;
import ui.VerticalSnapScrollView;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps currentPage, the two menu maps and detailPanel in step, so getFocusTarget, onKey, setPage
 * and rebuildPage can all find the row that belongs to the current section.
 */
public final class SettingsScreen extends KeyPanel {
    public final FrameLayout root;
    /**
     * Selects which branch of rebuildPage fills the panel and which menu row gets focus back; it
     * starts on INSTALL.
     */
    public InstallSection currentPage;
    /**
     * Maps each InstallSection to its menu row LinearLayout, in enum order because the map is
     * insertion-ordered; onKey scans these values to tell whether focus is in the menu.
     */
    public final LinkedHashMap menuItems;
    /**
     * Maps each InstallSection to the second TextView of its menu row, which refreshValues
     * rewrites with a short summary.
     */
    public final LinkedHashMap menuValues;
    public final TextView headerTitle;
    public final TextView headerMessage;
    /**
     * Cleared and refilled on every rebuildPage call, so views added to it do not survive a page
     * change.
     */
    public final LinearLayout detailPanel;
    public final ImageView qrImage;
    /**
     * Shown as the message of the cache-cleaning row on the STORAGE page; it is read each time
     * that page is rebuilt.
     */
    public String apkCacheSummary;
    /**
     * Registered with Installer.addListener at the end of the constructor and never removed in
     * this class.
     */
    public final MaintenanceAction refreshListener;

    public SettingsScreen(MainActivity activity) {
        super(activity);

        FrameLayout rootFrame = new FrameLayout(activity);
        rootFrame.setClipChildren(false);
        this.root = rootFrame;
        this.currentPage = InstallSection.INSTALL;
        this.menuItems = new LinkedHashMap();
        this.menuValues = new LinkedHashMap();
        this.headerTitle = AppUtils.createText(activity, "", Integer.valueOf(40), Theme.colorAccent, FontWeight.LIGHT, 16);
        this.headerMessage = AppUtils.createText(activity, "", Integer.valueOf(21), Theme.colorDivider, null, 24);
        LinearLayout panel = AppUtils.verticalLayoutAuto(activity, 12, 2);
        panel.setClipChildren(false);
        panel.setClipToPadding(false);
        panel.setPadding(AppUtils.dpToPx(24), AppUtils.dpToPx(8), AppUtils.dpToPx(24), AppUtils.dpToPx(40));
        this.detailPanel = panel;
        this.qrImage = new ImageView(activity);
        this.apkCacheSummary = "正在计算…";
        this.refreshListener = new MaintenanceAction(this, 5);

        // Title
        TextView titleText = AppUtils.createText(activity, "设置", Integer.valueOf(52), Theme.colorAccent, FontWeight.LIGHT, 16);
        // The title is placed once and never updated; only the header TextViews change per page.
        AppUtils.addPositionedViewAuto(this.root, titleText, 160, 206, 0, 24);

        // Menu
        LinearLayout menuContainer = AppUtils.verticalLayoutAuto(activity, 6, 2);
        menuContainer.setClipChildren(false);
        menuContainer.setClipToPadding(false);

        // One row per enum constant, in values() order, so the menu order and the iteration order
        // of menuItems both follow the enum declaration.
        for (InstallSection item : InstallSection.values()) {
            TextView valueText = AppUtils.createText(activity, "", Integer.valueOf(19), Theme.colorDivider, null, 24);
            // enableTabularNumbers is applied only when supportsLollipop is true; on older SDKs
            // the summary keeps default digit widths.
            if (SdkVersion.supportsLollipop) {
                ViewStyles.enableTabularNumbers(valueText);
            }

            LinearLayout row = AppUtils.verticalLayoutAuto(activity, 4, 2);
            LayoutUtils.setPaddingScaled(18, row, AppUtils.dpToPx(28), AppUtils.dpToPx(18), AppUtils.dpToPx(28));
            row.addView(AppUtils.createText(activity, item.label, Integer.valueOf(26), Theme.colorAccent, FontWeight.MED, 16));
            row.addView(valueText);

            // Bundles the row's focus behaviour for applyFocusStyle: a DispatchTask and an
            // AppRowHandler built with this section, a PreflightTask, a 1.03 scale and the value
            // 12.
            TileSpec tileSpec = new TileSpec(
                    new DispatchTask(item, this, 11),
                    new PreflightTask(15),
                    1.03F,
                    Integer.valueOf(12),
                    new AppRowHandler(this, item, 5),
                    32
            );
            AppUtils.applyFocusStyle(row, tileSpec);
            // Every menu row shares the same kind of listener built with this screen; the section
            // is carried by the TileSpec tasks, not by this listener.
            row.setOnClickListener(new SettingsClickListener(2, this));

            this.menuItems.put(item, row);
            this.menuValues.put(item, valueText);

            ViewGroup.LayoutParams lp = AppUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            menuContainer.addView(row, lp);
        }

        AppUtils.addPositionedViewAuto(this.root, menuContainer, 132, 312, AppUtils.dpToPx(400), 16);

        // Header
        LinearLayout headerLayout = AppUtils.verticalLayoutAuto(activity, 8, 2);
        headerLayout.addView(this.headerTitle);
        headerLayout.addView(this.headerMessage);

        AppUtils.addPositionedViewAuto(this.root, headerLayout, 656, 316, AppUtils.dpToPx(1104), 16);

        // Detail panel
        VerticalSnapScrollView scrollView = new VerticalSnapScrollView(activity, 30, 60);
        scrollView.addView(this.detailPanel);
        AppUtils.addPositionedView(this.root, scrollView, 632, 416, AppUtils.dpToPx(1152), AppUtils.dpToPx(624));

        // Summaries are filled before the first page is built, and the listener is added last, so
        // nothing it triggers finds the maps or the panel still empty.
        refreshValues();
        rebuildPage(false);
        Installer.addListener(this.refreshListener);
    }

    /**
     * Depth-first, pre-order search that returns the first view that is both focusable and shown,
     * checking the view itself before its children in index order. It returns null when nothing in
     * the subtree qualifies, which is why every caller checks the result.
     */
    public static View findFocusable(View view) {
        if (view.isFocusable() && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                View focused = findFocusable(child);
                if (focused != null) {
                    return focused;
                }
            }
        }
        return null;
    }

    @Override
    public View getFocusTarget() {
        // Focus returns to the menu row of the current page; this is null only if currentPage has
        // no entry in menuItems.
        return (View) this.menuItems.get(this.currentPage);
    }

    @Override
    public FrameLayout getRoot() {
        return this.root;
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        MainActivity activity = this.activity;
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) return false;

        Collection values = this.menuItems.values();
        boolean isInMenu = false;
        // Checks identity against each menu row, so a focused child inside a row would not count
        // as being in the menu.
        if (values != null && !values.isEmpty()) {
            for (Object row : values) {
                if (row == currentFocus) {
                    isInMenu = true;
                    break;
                }
            }
        }

        // Walk up the parents to see whether the focus lies inside the detail panel
        View target = null;
        boolean isInDetail = false;
        // Climbs getParent until it reaches detailPanel or something that is not a View, such as
        // the view root, or null. This catches focus at any depth under the panel, including
        // inside the info and QR rows.
        Object node = currentFocus;
        while (node instanceof View) {
            if (node == this.detailPanel) {
                 isInDetail = true;
                 break;
            }
            node = ((View) node).getParent();
        }

        // Right from the menu jumps to the first focusable view in the panel and consumes the key
        // even when there is none, so focus never leaves the menu sideways.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isInMenu) {
            target = findFocusable(this.detailPanel);
            if (target != null) {
                target.requestFocus();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && isInDetail) {
            target = (LinearLayout) this.menuItems.get(this.currentPage);
            if (target != null) {
                target.requestFocus();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isInDetail) {
            return true;
        } else {
             // Up only leaves the panel from its first focusable view, handing focus to the
             // activity's tab bar; from lower rows it returns false and normal focus search moves
             // up one row.
             if (keyCode == KeyEvent.KEYCODE_DPAD_UP && isInDetail) {
            target = findFocusable(this.detailPanel);
            if (currentFocus == target) {
                activity.focusCurrentTab();
                return true;
            }
        }
        }

        return false;
    }

    @Override
    public void onShown() {
        // Does nothing while root is hidden; otherwise it probes ADB again, hands an async
        // MaintenanceAction and SettingsResultCallback to Dispatcher, then rebuilds the summaries and the
        // current page while keeping the focused row.
        if (this.root.getVisibility() != View.VISIBLE) {
            return;
        }
        Installer.probeAdb();
        Dispatcher.runAsync(new MaintenanceAction(this, 3), new SettingsResultCallback(this, 3));
        refreshValues();
        rebuildPage(true);
    }

    public final void setHeader(String title, String message) {
        this.headerTitle.setText(title);
        this.headerMessage.setText(message);
    }

    /**
     * Each summary is written only if that section has a row, so the method tolerates a missing
     * map entry.
     */
    public final void refreshValues() {
        TextView installValue = (TextView) this.menuValues.get(InstallSection.INSTALL);
        if (installValue != null) {
            String status;
            // Ordinals 1 and 2 are the two ADB states, ready and waiting for authorization.
            // Ordinal 3 falls back to the system installer text when canInstallPackages is true,
            // otherwise it asks for an install method to be enabled; any other ordinal, including
            // 0, shows the detecting text.
            switch (Installer.state.ordinal()) {
                case 1: status = "静默安装已就绪"; break;
                case 2: status = "静默安装待授权"; break;
                case 3: status = Installer.canInstallPackages() ? "使用系统安装器" : "需要开启一种安装方式"; break;
                default: status = "正在检测…"; break;
            }
            installValue.setText(status);
        }

        TextView displayValue = (TextView) this.menuValues.get(InstallSection.DISPLAY);
        if (displayValue != null) {
            String themeName = Theme.darkMode ? "深色" : "浅色";
            StringBuilder sb = new StringBuilder();
            sb.append(themeName);
            sb.append(" · 安全区 ");
            sb.append(Prefs.overscan());
            sb.append("% · 音效");
            sb.append(Prefs.isSoundEnabled() ? "开" : "关");
            displayValue.setText(sb.toString());
        }

        TextView storageValue = (TextView) this.menuValues.get(InstallSection.STORAGE);
        if (storageValue != null) {
            // Reads free space on the data partition at call time, so the value is only as fresh
            // as the last refreshValues call.
            long bytes = new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
            storageValue.setText("可用 " + AppUtils.formatSize(bytes));
        }

        TextView deviceValue = (TextView) this.menuValues.get(InstallSection.DEVICE);
        if (deviceValue != null) {
            deviceValue.setText(Prefs.tvName());
        }

        TextView aboutValue = (TextView) this.menuValues.get(InstallSection.ABOUT);
        if (aboutValue != null) {
            aboutValue.setText("MiroLin 0.1.0");
        }
    }

    /**
     * Rebuilds the whole panel for currentPage. With keepFocus true it first records which direct
     * child of the panel held focus and moves focus to the child at the same position after the
     * rebuild. setPage and the constructor pass false, so focus is left alone there.
     */
    public final void rebuildPage(boolean keepFocus) {
        int focusIndex = -1;

        // Remember which detail row held the focus so it can be restored after the rebuild
        if (keepFocus) {
            // index counts up from zero in step with i and stops at the first child whose hasFocus
            // is true, including focus on a descendant of that child.
            Iterable range = AppUtils.toExclusiveRange(0, this.detailPanel.getChildCount());
            Iterator it = range.iterator();
            int index = 0;
            while (it.hasNext()) {
                int i = ((IntIterator) it).nextInt();
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                View child = this.detailPanel.getChildAt(i);
                if (child.hasFocus()) {
                    focusIndex = index;
                    break;
                }
                index++;
            }
        }

        // Clearing must come after the focus index is read, because hasFocus is answered by the
        // old children. Meanwhile the focus waits on the current section's menu row: a removed
        // focused row would hand it to the first menu row, which selects its own section.
        if (focusIndex >= 0) {
            ((View) this.menuItems.get(this.currentPage)).requestFocus();
        }
        this.detailPanel.removeAllViews();

        if (this.currentPage == InstallSection.INSTALL) {
            setHeader("安装方式", "按顺序尝试，能静默就不弹窗");

            InstallStatus state = Installer.state;
            View adbValue;
            // Uses the same ordinal mapping as refreshValues so the menu summary and the row's
            // value label agree for every state.
            switch (state.ordinal()) {
                case 1:
                    adbValue = createValueText("已就绪", Theme.colorSuccess);
                    break;
                case 2:
                    adbValue = createValueText("立即授权", Theme.colorHighlight);
                    break;
                case 3:
                    adbValue = createValueText("开启教程", Theme.colorHighlight);
                    break;
                default:
                    adbValue = createValueText("检测中", Theme.colorDivider);
                    break;
            }

            String statusMessage;
            switch (state.ordinal()) {
                case 1:
                    statusMessage = "安装和卸载都在后台完成，不需要再确认";
                    break;
                case 2:
                    statusMessage = "电视上会弹一次确认，选「始终允许」";
                    break;
                case 3:
                    statusMessage = "这台电视没有开网络调试，已自动跳过";
                    break;
                default:
                    statusMessage = "正在检测本机调试通道";
                    break;
            }

            // The ADB row's action is built from the state read at rebuild time, so a later state
            // change needs another rebuild to reach this row.
            addRow("本机 ADB 静默安装", statusMessage, adbValue, new DispatchTask(state, this, 13));

            String sysTitle = "系统安装器";
            boolean canInstall = Installer.canInstallPackages();
            String authStatus = canInstall ? "已允许" : "去开启";
            int authColor = canInstall ? Theme.colorSuccess : Theme.colorHighlight;
            String sysMessage = canInstall ? "没有 ADB 时，用系统窗口确认安装" : "需要允许 MiroLin 安装未知来源应用";

            addRow(sysTitle, sysMessage, createValueText(authStatus, authColor), new MaintenanceAction(this, 4));

            String shizukuStatus = "即将支持";
            // Given no action, so addRow removes its background and the row cannot take focus.
            addRow("Shizuku", "不开 ADB 也能静默安装", createValueText(shizukuStatus, Theme.colorDivider), null);

        } else if (this.currentPage == InstallSection.DISPLAY) {
            setHeader("显示与声音", "按你的电视调整");
            // A stored theme outside 0 to 2 is clamped. For example, 7 becomes 2, which shows
            // always dark, and a negative value becomes 0, which shows the automatic mode.
            int theme = AppUtils.coerceInInt(Prefs.preferences().getInt("theme", 0), 0, 2);
            String themeText;
            switch (theme) {
                case 1: themeText = "始终浅色"; break;
                case 2: themeText = "始终深色"; break;
                default: themeText = "自动 · 19 点后深色"; break;
            }
            addRow("外观", "夜间用深色，关灯看电视不刺眼", createValueText(themeText, Theme.colorOutline), new MaintenanceAction(this, 0));

            int overscan = Prefs.overscan();
            String overscanText;
            // Only 3 and 5 have their own labels; any other stored overscan value, not just 0, is
            // shown as the standard 0% label.
            switch (overscan) {
                case 3: overscanText = "适中 3%"; break;
                case 5: overscanText = "防裁切 5%"; break;
                default: overscanText = "标准 0%"; break;
            }
            TextView overscanValue = createValueText(overscanText, Theme.colorOutline);
            // The value TextView is handed to the action, so the action can update the label in
            // place.
            addRow("屏幕边缘安全区", "画面四周被电视裁掉时调大，立即生效", overscanValue, new SettingsRowAction(this, overscanValue, 0));

            ToggleSwitchView toggle = createSwitch(Prefs.isSoundEnabled());
            addRow("按键音效", "确认时播放轻微提示音", toggle, new DispatchTask(toggle, this, 12));

        } else if (this.currentPage == InstallSection.STORAGE) {
            setHeader("存储", "安装包用完即删，不占电视空间");

            ToggleSwitchView toggle = createSwitch(Prefs.isAutoDelete());
            addRow("安装后删除安装包", "关闭后会留在缓存里，方便离线重装", toggle, new BackgroundTask(5, toggle));
            addRow("清理安装包缓存", this.apkCacheSummary, createValueText("清理", Theme.colorOutline), new MaintenanceAction(this, 1));

            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long available = stat.getAvailableBytes();
            long total = stat.getTotalBytes();
            String storageMsg = "可用 " + AppUtils.formatSize(available) + "，共 " + AppUtils.formatSize(total);
            // No value view and no action: this row is display-only and skipped by focus.
            addRow("电视存储", storageMsg, null, null);

        } else if (this.currentPage == InstallSection.DEVICE) {
            setHeader("这台电视", "手机推送时看到的信息");

            String name = Prefs.tvName();
            TextView nameValue = createValueText(name, Theme.colorOutline);
            addRow("设备名称", "按 OK 切换名称", nameValue, new SettingsRowAction(nameValue, this, 2));

            TextView serverValue;
            String serverText;
            String serverUrl = Prefs.serverUrl();
            // Strips an https prefix, then an http prefix, so only the host part remains for
            // display; a value with neither prefix is shown as is.
            String cleanUrl = StringsKt.removePrefix(StringsKt.removePrefix(serverUrl, "https://"), "http://");

            // Only an explicit Boolean.FALSE counts as disconnected; a null connected flag shows
            // the normal state, and the colour uses the same test.
            if (Boolean.FALSE.equals(this.activity.connected)) {
                serverText = "未连接";
            } else {
                serverText = "正常";
            }
            serverValue = createValueText(serverText, Boolean.FALSE.equals(this.activity.connected) ? Theme.colorWarning : Theme.colorSuccess);
            addRow("服务器", cleanUrl, serverValue, new SettingsRowAction(this, serverValue, 3));

            String pushCode = this.activity.pushCode;
            String code = "未连接";
            // Splits the code after its third character for readability, for example "123456"
            // becomes "123 456".
            if (pushCode != null) {
               String part1 = pushCode.substring(0, 3);
               String part2 = pushCode.substring(3);
               code = part1 + " " + part2;
            }
            TextView codeValue = createValueText(code, Theme.colorOutline);
            addRow("推送码", "在「推送」页可以刷新", codeValue, null);
        } else if (this.currentPage == InstallSection.ABOUT) {
            setHeader("关于与诊断", "遇到安装问题时，把诊断码发给技术支持");
            String model = Build.MANUFACTURER + " " + Build.MODEL;
            String os = "Android " + Build.VERSION.RELEASE + "（API " + Build.VERSION.SDK_INT + "）";
            // The architecture line joins the cached list with " / " here, while the diagnostic
            // report below joins the same list with commas.
            String abi = CollectionsKt.joinToString((List) PackageUtils.supportedAbis.getValue(), " / ", "", "", -1, "...", null);

            List info = CollectionsKt.listOf(
                    new Pair("型号", model),
                    new Pair("系统", os),
                    new Pair("架构", abi),
                    new Pair("版本", "MiroLin 0.1.0")
            );

            // The about page builds its own row instead of calling addRow because it needs a
            // key-value column beside a QR image; with its background cleared it is not styled as
            // a focus tile.
            LinearLayout infoRow = AppUtils.horizontalLayout(this.activity, 56, 48);
            LayoutUtils.setPaddingScaled(26, infoRow, AppUtils.dpToPx(32), AppUtils.dpToPx(26), AppUtils.dpToPx(32));
            infoRow.setBackground(null);

            LinearLayout infoCol = AppUtils.verticalLayoutAuto(this.activity, 16, 2);
            for (int i = 0; i < info.size(); i++) {
                Pair item = (Pair) info.get(i);
                String key = (String) item.getFirst();
                String val = (String) item.getSecond();

                LinearLayout kvRow = AppUtils.horizontalLayoutAuto(this.activity, 24, 2);
                kvRow.addView(AppUtils.createText(this.activity, key, Integer.valueOf(20), Theme.colorDivider, null, 24), AppUtils.linearParams(AppUtils.dpToPx(Integer.valueOf(80)), ViewGroup.LayoutParams.WRAP_CONTENT, 4));

                TextView valText = AppUtils.createText(this.activity, val, Integer.valueOf(21), Theme.colorAccent, null, 24);
                if (SdkVersion.supportsLollipop) {
                    ViewStyles.enableTabularNumbers(valText);
                }
                kvRow.addView(valText);
                infoCol.addView(kvRow);
            }

            // Zero width with weight 1 lets the info column take all space the QR column leaves.
            infoRow.addView(infoCol, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));

            LinearLayout qrCol = AppUtils.verticalLayout(this.activity, 10, 1);
            // qrImage outlives each rebuild, so it leaves the column of the last about page first.
            if (this.qrImage.getParent() != null) {
                ((ViewGroup) this.qrImage.getParent()).removeView(this.qrImage);
            }
            qrCol.addView(this.qrImage, AppUtils.linearParams(AppUtils.dpToPx(Integer.valueOf(150)), AppUtils.dpToPx(Integer.valueOf(150)), 4));
            qrCol.addView(AppUtils.createText(this.activity, "诊断码", Integer.valueOf(18), Theme.colorDivider, null, 24));
            infoRow.addView(qrCol);

            this.detailPanel.addView(infoRow, AppUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4));

            // Plain-text report of the app label, device, OS, ABI list, ADB state name and raw
            // server URL, one field per line.
            String diagnosticReport = "MiroLin 0.1.0\nModel: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\nABI: " + CollectionsKt.joinToString((List) PackageUtils.supportedAbis.getValue(), ",", "", "", -1, "...", null) + "\nADB: " + Installer.state.name() + "\nServer: " + Prefs.serverUrl();

            // The report is handed to a RemoteTask and run through Dispatcher, and a
            // SettingsResultCallback bound to this screen receives the outcome; qrImage is the view laid
            // out for it.
            Dispatcher.runAsync(new RemoteTask(diagnosticReport, 7), new SettingsResultCallback(this, 0));
        }

        // Runs only when keepFocus found a focused child.
        if (focusIndex >= 0) {
            int lastIndex = this.detailPanel.getChildCount() - 1;
            // Clamps to the new last row, for example focus on child 3 before a rebuild that
            // leaves 2 children gives lastIndex 1, so child 1 is used. If the panel is now empty,
            // lastIndex is -1, getChildAt returns null, and the fallback search over the whole
            // panel finds nothing to focus.
            if (focusIndex > lastIndex) {
                focusIndex = lastIndex;
            }
            View view = this.detailPanel.getChildAt(focusIndex);
            View target = null;
            if (view != null) {
                 target = findFocusable(view);
            }
            if (target == null) {
                target = findFocusable(this.detailPanel);
            }
            if (target != null) {
                target.requestFocus();
            }
        }
    }

    /**
     * Builds one detail row: a weighted text column holding the title and a message of at most two
     * lines, plus an optional trailing view. Only rows with an action get the focus style and a
     * click listener.
     */
    public final void addRow(String title, String message, View trailing, Function0 onClick) {
        LinearLayout row = AppUtils.horizontalLayoutAuto(this.activity, 24, 2);
        LayoutUtils.setPaddingScaled(22, row, AppUtils.dpToPx(32), AppUtils.dpToPx(22), AppUtils.dpToPx(32));
        LinearLayout textColumn = AppUtils.verticalLayoutAuto(this.activity, 6, 2);
        textColumn.addView(AppUtils.createText(this.activity, title, Integer.valueOf(25), Theme.colorAccent, FontWeight.MED, 16));

        TextView messageView = AppUtils.createText(this.activity, message, Integer.valueOf(19), Theme.colorDivider, null, 24);
        messageView.setMaxLines(2);
        // With no ellipsis, a message longer than two lines is cut off at the line limit without a
        // marker.
        messageView.setEllipsize(null);

        textColumn.addView(messageView);
        row.addView(textColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));

        if (trailing != null) {
            row.addView(trailing);
        }

        // The action is wrapped in a RunOnClickListener built with the value 2 rather than set
        // directly as the listener.
        if (onClick != null) {
            TileSpec spec = TileSpecs.createDefaultSpec(22, 1.02F, Theme.colorSurface, null, 24);
            AppUtils.applyFocusStyle(row, spec);
            row.setOnClickListener(new RunOnClickListener(onClick, 2));
        } else {
            // Rows without an action keep no background.
            row.setBackground(null);
        }

        ViewGroup.LayoutParams lp = AppUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
        this.detailPanel.addView(row, lp);
    }

    /**
     * Updates currentPage before rebuilding, since rebuildPage and getFocusTarget both read it.
     */
    public final void setPage(InstallSection page) {
        InstallSection oldPage = this.currentPage;
        this.currentPage = page;

        LinearLayout oldRow = (LinearLayout) this.menuItems.get(oldPage);
        // The old menu row's background is cleared only while it lacks focus, so the row being
        // left does not keep its highlight.
        if (oldRow != null && !oldRow.isFocused()) {
            oldRow.setBackground(null);
        }
        rebuildPage(false);
    }

    /**
     * Every toggle gets the same fixed 76 by 44 dp size, so toggle rows line up with each other.
     */
    public final ToggleSwitchView createSwitch(boolean isOn) {
        ToggleSwitchView toggle = new ToggleSwitchView(this.activity);
        toggle.setOn(isOn);
        toggle.setLayoutParams(AppUtils.linearParams(AppUtils.dpToPx(76), AppUtils.dpToPx(44), 4));
        return toggle;
    }

    /**
     * Shared builder for the trailing value labels; tabular digits keep numbers aligned on
     * supporting SDKs.
     */
    public final TextView createValueText(String text, int color) {
        TextView view = AppUtils.createText(this.activity, text, Integer.valueOf(22), color, null, 24);
        if (SdkVersion.supportsLollipop) {
            ViewStyles.enableTabularNumbers(view);
        }
        return view;
    }
}
