/*
 * Builds the installed-apps page as a KeyPanel: a scrolling column with a title, a storage bar,
 * four tab labels, an update-all button and a list container, plus a bottom scrim over the scroll.
 * focusIndex is the shared mode. Values 0 to 2 choose a comparator and a card subtitle for the app
 * grid, and 3 turns the list into a storage permission prompt or a package scan. updateStorageInfo
 * recomputes disk usage and hands an AppScanTask to Dispatcher.runAsync. refreshList rebuilds
 * listContainer from apps and updateMap and sets focusView, so getFocusTarget can send focus into
 * the list instead of the tabs.
 */
package app.mirolin.ui2;

import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolin.MainActivity;
import app.mirolin.R;
import app.mirolin.ui.ActionClickListener;
import app.mirolin.ui.DispatchTask;
import app.mirolin.ui.KeyPanel;
import ui.FontWeight;
import ui.LoadingDotsView;
import ui.ProgressBarView;
import ui.SdkVersion;
import ui.Theme;
import ui.VerticalSnapScrollView;
import app.network.AppIconLoader;
import app.network.Dispatcher;
import app.network.ViewStyles;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static app.mirolin.ui.AppUtils.applyFocusStyle;
import static app.mirolin.ui.AppUtils.createText;
import static app.mirolin.ui.AppUtils.dpToPx;
import static app.mirolin.ui.AppUtils.formatSize;
import static app.mirolin.ui.AppUtils.horizontalLayoutAuto;
import static app.mirolin.ui.AppUtils.linearParams;
import static app.mirolin.ui.AppUtils.toExclusiveRange;
import static app.mirolin.ui.AppUtils.verticalLayout;
import static app.mirolin.ui.AppUtils.verticalLayoutAuto;
import static app.mirolin.ui.LayoutUtils.setPaddingScaled;
import static ui.Theme.colorAccent;
import static ui.Theme.colorDivider;
import static ui.Theme.colorHighlight;
import static ui.Theme.colorOutline;
import static ui.Theme.colorOverlayLow;
import static ui.Theme.colorPrimary;
import static ui.Theme.colorWarning;
import static ui.Theme.createCircleDrawable;
import static ui.Theme.createRoundedDrawable;
import static ui.Theme.withAlpha;
import static ui.TileSpecs.createPrimaryButtonSpec;
import static ui.TileSpecs.createDefaultSpec;

/** 「我的应用」页：存储空间信息、排序/来源标签，以及已安装应用的卡片网格或 U 盘与本地包扫描。 */
public final class InstallPage extends KeyPanel {

    /**
     * Returned by getRoot. The scroll view is added first and the scrim last, so the scrim
     * draws over the bottom of the scrolling content.
     */
    public final FrameLayout root;

    public final LinearLayout contentColumn;
    public final TextView titleView;
    public final TextView storageText;
    public final ProgressBarView storageBar;
    public final LinearLayout tabRow;
    public final ArrayList<TextView> tabViews = new ArrayList<>();
    public final LinearLayout refreshButton;
    public final TextView refreshText;
    public final LinearLayout listContainer;

    /**
     * Selected tab and list mode, in the order the tabs are created below: 0 recently installed, 1
     * space used, 2 name, 3 USB drive and local packages.
     */
    public int focusIndex = 0;
    /**
     * refreshList casts every element to LocalApp while building cards, so every entry must be a
     * LocalApp.
     */
    public List apps;
    /**
     * Kept as Object and cast to Map wherever it is read. refreshList treats its keys as package
     * names that have an update and shows its size on the update-all button.
     */
    public Object updateMap;
    /**
     * First focusable view of the current list, either the first card or the grant button.
     * refreshList resets it to null, and while it is null getFocusTarget falls back to the
     * selected tab.
     */
    public View focusView;

    public InstallPage(MainActivity activity) {
        super(activity);

        root = new FrameLayout(activity);
        root.setClipChildren(false);

        // 主内容列。
        LinearLayout contentColumn = verticalLayoutAuto(activity, null, 3);
        contentColumn.setClipChildren(false);
        contentColumn.setClipToPadding(false);
        contentColumn.setPadding(dpToPx(160), dpToPx(206), dpToPx(160), dpToPx(132));
        this.contentColumn = contentColumn;

        VerticalSnapScrollView scroll = new VerticalSnapScrollView(activity, 200, 116);
        scroll.addView(contentColumn);

        titleView = createText(activity, "", 22, Theme.colorDivider, null, 24);
        if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(titleView);
        storageText = createText(activity, "", 22, Theme.colorOutline, FontWeight.MED, 16);
        if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(storageText);
        storageBar = new ProgressBarView(activity, Theme.colorOverlayMid, Theme.colorAccent);

        // 排序与来源标签。
        LinearLayout tabRow = horizontalLayoutAuto(activity, 4, 2);
        tabRow.setBackground(createRoundedDrawable(colorOverlayLow, 999, 0));
        setPaddingScaled(6, tabRow, dpToPx(6), dpToPx(6), dpToPx(6));
        tabRow.setClipChildren(false);
        this.tabRow = tabRow;

        // Counts the tabs in the loop below and becomes each tab's mode index.
        int tabIndex = 0;
        TextView refreshText = createText(activity, "", 22, Theme.colorAccent, FontWeight.BOLD, 16);
        this.refreshText = refreshText;
        LinearLayout refreshButton = horizontalLayoutAuto(activity, 12, 2);
        setPaddingScaled(12, refreshButton, dpToPx(26), dpToPx(12), dpToPx(26));
        refreshButton.addView(refreshText);
        applyFocusStyle(refreshButton, createPrimaryButtonSpec(999, 1.07f));
        this.refreshButton = refreshButton;

        LinearLayout listContainer = verticalLayoutAuto(activity, 30, 2);
        listContainer.setClipChildren(false);
        listContainer.setClipToPadding(false);
        this.listContainer = listContainer;
        // Initial contents for apps and updateMap; whatever is stored in updateMap must be a Map
        // because of the casts in refreshList.
        this.apps = kotlin.collections.CollectionsKt.emptyList();
        this.updateMap = kotlin.collections.MapsKt.emptyMap();

        root.addView(scroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // 顶部标题和存储信息。
        FrameLayout header = new FrameLayout(activity);
        LinearLayout titleRow = horizontalLayoutAuto(activity, 18, 2);
        titleRow.setGravity(Gravity.BOTTOM);
        titleRow.addView(createText(activity, "我的应用", 52, Theme.colorAccent, FontWeight.LIGHT, 16));
        titleRow.addView(titleView);
        // The title row is pinned to bottom-start and the storage block to bottom-end, so the two
        // bottom edges line up across the header.
        header.addView(titleRow, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.START));
        LinearLayout actions = verticalLayout(activity, 10, Gravity.END);
        actions.addView(storageText);
        actions.addView(storageBar, linearParams(dpToPx(360), dpToPx(6), 4));
        header.addView(actions, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END));
        contentColumn.addView(header, linearParams(-1, -2, 4));

        // The label order fixes each focusIndex value: the loop counter tabIndex is passed to
        // ModeClickListener, so reordering these labels changes which mode each tab selects.
        Iterator it = kotlin.collections.CollectionsKt.listOf(new String[]{"最近安装", "占用空间", "名称", "U 盘与本地包"}).iterator();
        while (it.hasNext()) {
            String tab = (String) it.next();
            int nextIndex = tabIndex + 1;
            if (tabIndex < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
            }
            TextView tabText = createText(activity, tab, 22, Theme.colorOutline, FontWeight.MED, 16);
            tabText.setPadding(dpToPx(26), dpToPx(10), dpToPx(26), dpToPx(10));
            tabText.setGravity(Gravity.CENTER);
            applyFocusStyle(tabText, createDefaultSpec(999, 1.07f, 0, new AppListBinder(this, 1), 8));
            tabText.setOnClickListener(new ModeClickListener(this, tabIndex));
            this.tabViews.add(tabText);
            this.tabRow.addView(tabText);
            tabIndex = nextIndex;
        }

        // The update-all button uses FileAccessClickListener kind 1; the grant button in
        // showPermissionPrompt uses kind 0.
        refreshButton.setOnClickListener(new FileAccessClickListener(this, 1));

        FrameLayout toolbar = new FrameLayout(activity);
        toolbar.setClipChildren(false);
        toolbar.setClipToPadding(false);
        toolbar.setPadding(0, dpToPx(10), dpToPx(10), dpToPx(10));
        toolbar.addView(this.tabRow, new FrameLayout.LayoutParams(-2, -2, Gravity.START));
        toolbar.addView(this.refreshButton, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL));
        LinearLayout.LayoutParams toolbarLp = linearParams(-1, -2, 4);
        toolbarLp.topMargin = dpToPx(28);
        contentColumn.addView(toolbar, toolbarLp);
        LinearLayout.LayoutParams listLp = linearParams(-1, -2, 4);
        listLp.topMargin = dpToPx(24);
        contentColumn.addView(this.listContainer, listLp);

        // The gradient runs from opaque colorPrimary at the bottom to transparent at the top. Its
        // 132dp height matches the column's 132dp bottom padding, so the last row can scroll clear
        // of the fade.
        View scrim = new FrameLayout(activity);
        scrim.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{colorPrimary, withAlpha(colorPrimary, 240), withAlpha(colorPrimary, 0)}));
        root.addView(scrim, new FrameLayout.LayoutParams(-1, dpToPx(132), Gravity.BOTTOM));

        // Styles the tabs for the initial focusIndex 0 before any tab has focus.
        updateTabStyles();
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    @Override
    public View getFocusTarget() {
        View view = focusView;
        // Focus goes into the list first; the selected tab is used only when no card or grant
        // button exists.
        return view == null ? tabViews.get(focusIndex) : view;
    }

    @Override
    public void onShown() {
        updateStorageInfo();
    }

    public final void updateStorageInfo() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long available = statFs.getAvailableBytes();
        long total = statFs.getTotalBytes();
        // Clamping guards the division below against a zero total and keeps the fraction finite.
        if (total < 1) {
            total = 1L;
        }
        // The used fraction: 20 GB free of 64 GB gives 1 - 0.3125 = 0.6875.
        float fraction = 1.0f - (((float) available) / ((float) total));
        // 剩余不足 1 GiB 视为空间紧张。
        boolean freeLow = available < 1073741824L;
        boolean usageHigh = fraction > 0.85f;
        // warning means under 1 GiB free or over 85% used. critical means under 1 GiB free or over
        // 75% used. warning is tested first, so colorHighlight shows only between 75% and 85% used
        // with at least 1 GiB free. For example, 80% used with 5 GiB free gives colorHighlight,
        // and 90% used gives colorWarning.
        boolean warning = freeLow || usageHigh;
        boolean critical = freeLow || fraction > 0.75f;
        int fillColor = warning ? colorWarning : critical ? colorHighlight : colorAccent;
        this.storageBar.setFillColor(fillColor);
        this.storageBar.setFillFraction(fraction, false);
        this.storageText.setTextColor(warning ? colorWarning : colorOutline);
        this.storageText.setText((warning ? "空间紧张 · " : "") + "可用 " + formatSize(available) + " / 共 " + formatSize(total));
        // Every storage refresh also hands AppScanTask kind 3 to Dispatcher.runAsync, with
        // AppListBinder kind 2 as its second argument.
        Dispatcher.runAsync(new AppScanTask(this, 3), new AppListBinder(this, 2));
    }

    /**
     * Clears and rebuilds listContainer for the current focusIndex. The focused view's position
     * among the list items is recorded first, so focus can go back to the same position after the
     * rebuild.
     */
    public final void refreshList() {
        MainActivity mainActivity = this.activity;
        int focusedPosition = -1;
        View currentFocus = mainActivity.getCurrentFocus();
        if (currentFocus != null) {
            // indexOf returns -1 when focus is on a tab or on the update button, because those are
            // outside listContainer. In that case focus is not moved at the end.
            focusedPosition = getListItemViews().indexOf(currentFocus);
        }
        int savedPosition = focusedPosition;
        this.listContainer.removeAllViews();
        // Set again below by the first card or by the grant button.
        this.focusView = null;
        // The button hides when no updates are pending or in mode 3; with three pending updates
        // the label shows the count 3.
        this.refreshButton.setVisibility((((Map) this.updateMap).isEmpty() || this.focusIndex == 3) ? View.GONE : View.VISIBLE);
        this.refreshText.setText("↻ 全部更新（" + ((Map) this.updateMap).size() + "）");
        if (this.focusIndex == 3) {
            showPermissionPrompt();
        } else {
            List sorted;
            List displayedApps = this.apps;
            int sortMode = this.focusIndex;
            // Mode 1 uses SortComparator 1, mode 2 uses SortComparator 0, and mode 0 uses
            // SortComparator 2. Mode 3 never reaches this branch.
            if (sortMode != 1) {
                if (sortMode != 2) {
                    sorted = kotlin.collections.CollectionsKt.sortedWith(displayedApps, new SortComparator(2));
                } else {
                    sorted = kotlin.collections.CollectionsKt.sortedWith(displayedApps, new SortComparator(0));
                }
            } else {
                sorted = kotlin.collections.CollectionsKt.sortedWith(displayedApps, new SortComparator(1));
            }
            if (sorted.isEmpty()) {
                this.listContainer.addView(createText(this.activity, "还没有通过电视安装第三方应用。去「口令」或「装机必备」试试吧", 25, colorOutline, null, 24));
            } else {
                // Each element returned by CollectionsKt.chunked(sorted, 6) is treated as a List and
                // laid out as one horizontal row of cards.
                Iterator it = kotlin.collections.CollectionsKt.chunked(sorted, 6).iterator();
                while (it.hasNext()) {
                    List rowChunk = (List) it.next();
                    LinearLayout row = horizontalLayoutAuto(this.activity, 28, 2);
                    row.setClipChildren(false);
                    row.setClipToPadding(false);
                    for (LocalApp app : (Iterable<LocalApp>) rowChunk) {
                        ImageView icon = new ImageView(this.activity);
                        icon.setImageDrawable(AppIconLoader.packageIcon(app.packageName, app.label));
                        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // The subtitle follows the mode: size for 1, version for 2, install age
                        // for 0.
                        int mode = this.focusIndex;
                        String subtitle;
                        if (mode == 1) {
                            subtitle = formatSize(app.size);
                        } else if (mode == 2) {
                            // An empty version gives an empty subtitle instead of a bare "v".
                            subtitle = app.version.length() > 0 ? "v" + app.version : "";
                        } else {
                            long installTime = app.installedAt;
                            // Whole days since install; a future install time is clamped to 0. For
                            // example, 36 hours ago gives 1 and the yesterday label, and 10 days
                            // ago falls through to the month-day date.
                            long days = (System.currentTimeMillis() - installTime) / 86400000L;
                            if (days < 0L) {
                                days = 0L;
                            }
                            if (days == 0L) {
                                subtitle = "今天";
                            } else if (days == 1L) {
                                subtitle = "昨天";
                            } else if (days < 7L) {
                                subtitle = days + " 天前";
                            } else {
                                subtitle = new SimpleDateFormat("M 月 d 日", Locale.CHINA).format(new Date(installTime));
                            }
                        }
                        TextView menuIcon = createText(this.activity, "≡", 20, colorDivider, FontWeight.BOLD, 16);
                        menuIcon.setGravity(Gravity.CENTER);
                        menuIcon.setBackground(createRoundedDrawable(colorOverlayLow, 999, 0));
                        // The menu glyph starts fully transparent. The card's focus spec carries
                        // an AlphaFadeCallback holding it.
                        menuIcon.setAlpha(0.0f);
                        boolean hasUpdate = ((Map) this.updateMap).containsKey(app.packageName);
                        FrameLayout cardFrame = new FrameLayout(this.activity);
                        cardFrame.setClipChildren(false);
                        LinearLayout content = verticalLayout(this.activity, 12, 1);
                        content.setGravity(Gravity.CENTER);
                        content.addView(icon, linearParams(dpToPx(96), dpToPx(96), 4));
                        TextView label = createText(this.activity, app.label, 23, colorAccent, FontWeight.MED, 16);
                        label.setGravity(Gravity.CENTER);
                        content.addView(label, linearParams(dpToPx(220), -2, 4));
                        // A pending update replaces the mode subtitle with the update label in
                        // bold colorHighlight and adds a dot at the card's top-start.
                        String statusText = hasUpdate ? "可更新" : subtitle;
                        TextView status = createText(this.activity, statusText, 19, hasUpdate ? colorHighlight : colorDivider, hasUpdate ? FontWeight.BOLD : FontWeight.REG, 16);
                        if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(status);
                        status.setGravity(Gravity.CENTER);
                        content.addView(status);
                        cardFrame.addView(content, new FrameLayout.LayoutParams(-1, -1));
                        if (hasUpdate) {
                            View dot = new View(this.activity);
                            dot.setBackground(createCircleDrawable(-675285));
                            FrameLayout.LayoutParams dotLp = new FrameLayout.LayoutParams(dpToPx(14), dpToPx(14), Gravity.TOP | Gravity.START);
                            dotLp.topMargin = dpToPx(18);
                            dotLp.leftMargin = dpToPx(18);
                            cardFrame.addView(dot, dotLp);
                        }
                        FrameLayout.LayoutParams menuLp = new FrameLayout.LayoutParams(dpToPx(34), dpToPx(34), Gravity.TOP | Gravity.END);
                        menuLp.topMargin = dpToPx(14);
                        menuLp.rightMargin = dpToPx(14);
                        cardFrame.addView(menuIcon, menuLp);
                        applyFocusStyle(cardFrame, createDefaultSpec(30, 1.07f, 0, new AlphaFadeCallback(menuIcon, 0), 12));
                        // The click listener, the long-press listener and the R.id.tag_menu tag
                        // all carry this app: ActionClickListener kind 5, AppLongPressListener,
                        // and DispatchTask kind 7.
                        cardFrame.setOnClickListener(new ActionClickListener(this, app, 5));
                        cardFrame.setOnLongClickListener(new AppLongPressListener(this, app));
                        DispatchTask dispatchTask = new DispatchTask(this, app, 7);
                        cardFrame.setTag(R.id.tag_menu, dispatchTask);
                        // Only the first card in sorted order becomes focusView.
                        if (this.focusView == null) {
                            this.focusView = cardFrame;
                        }
                        row.addView(cardFrame, linearParams(dpToPx(252), dpToPx(228), 4));
                    }
                    this.listContainer.addView(row);
                }
            }
        }
        // Focus goes back to the item at the saved position. If the rebuilt list is shorter, the
        // last item gets focus, and if it has no items, the selected tab does.
        if (savedPosition >= 0) {
            ArrayList<View> itemViews = getListItemViews();
            View target = (savedPosition < 0 || savedPosition >= itemViews.size()) ? null : itemViews.get(savedPosition);
            if (target == null) {
                ArrayList<View> items = getListItemViews();
                View lastItem = items.isEmpty() ? null : items.get(items.size() - 1);
                if (lastItem == null) {
                    lastItem = this.tabViews.get(this.focusIndex);
                }
                target = lastItem;
            }
            target.requestFocus();
        }
    }

    /**
     * Fills listContainer for mode 3. API 30 and above require all-files access through
     * isExternalStorageManager. API 23 to 29 need a PermissionHelper result of PERMISSION_GRANTED.
     * Below 23 access is assumed. Without access, a prompt is shown and its grant button becomes
     * focusView. With access, a loading row is shown and a scan starts.
     */
    public final void showPermissionPrompt() {
        boolean granted;
        MainActivity mainActivity = this.activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            granted = Environment.isExternalStorageManager();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            granted = PermissionHelper.checkStoragePermission(mainActivity) == PackageManager.PERMISSION_GRANTED;
        } else {
            granted = true;
        }
        if (!granted) {
            LinearLayout prompt = verticalLayoutAuto(this.activity, 16, 2);
            prompt.setPadding(0, dpToPx(16), 0, 0);
            prompt.addView(createText(this.activity, "读取 U 盘和下载目录需要文件访问权限", 28, Theme.colorAccent, FontWeight.MED, 16));
            prompt.addView(createText(this.activity, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? "Android 11 及以上系统需要在系统设置中允许 MiroLin 管理所有文件" : "授权后即可自动发现 U 盘根目录与 MiroLin 文件夹里的 .apk 安装包", 22, colorOutline, null, 24));
            TextView authButton = createText(this.activity, "前往授权", 23, Theme.colorAccent, FontWeight.BOLD, 16);
            authButton.setPadding(dpToPx(32), dpToPx(16), dpToPx(32), dpToPx(16));
            applyFocusStyle(authButton, createPrimaryButtonSpec(999, 1.07f));
            authButton.setOnClickListener(new FileAccessClickListener(this, 0));
            this.focusView = authButton;
            LinearLayout.LayoutParams authLp = linearParams(0, 0, 7);
            authLp.topMargin = dpToPx(10);
            prompt.addView(authButton, authLp);
            this.listContainer.addView(prompt);
            return;
        }
        LinearLayout scanning = horizontalLayoutAuto(this.activity, 18, 2);
        scanning.setPadding(0, dpToPx(20), 0, 0);
        scanning.addView(new LoadingDotsView(this.activity));
        scanning.addView(createText(this.activity, "正在扫描 U 盘和本机下载目录…", 24, colorOutline, null, 24));
        this.listContainer.addView(scanning);
        // The scan uses AppScanTask kind 0 paired with AppListBinder kind 0.
        Dispatcher.runAsync(new AppScanTask(this, 0), new AppListBinder(this, 0));
    }

    /**
     * Restyles each tab from focusIndex and focus state. An unfocused selected tab gets a surface
     * pill and accent text, and other unfocused tabs lose their background and use outline text. A
     * focused tab keeps its accent focus background and gets primary-colour text on it. Bold marks a
     * tab that is selected or focused.
     */
    public final void updateTabStyles() {
        int tabIndex = 0;
        for (Object element : this.tabViews) {
            int nextIndex = tabIndex + 1;
            if (tabIndex < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
            }
            TextView tab = (TextView) element;
            boolean isCurrent = tabIndex == this.focusIndex;
            if (!tab.isFocused()) {
                tab.setBackground(isCurrent ? Theme.createRoundedDrawable(Theme.colorSurface, 999, 1) : null);
                tab.setTextColor(isCurrent ? Theme.colorAccent : Theme.colorOutline);
            } else {
                tab.setTextColor(Theme.colorPrimary);
            }
            tab.setTypeface((isCurrent || tab.isFocused()) ? Theme.boldTypeface : Theme.mediumTypeface);
            tabIndex = nextIndex;
        }
    }

    /**
     * Returns, in row order, the children of every LinearLayout directly inside listContainer: the
     * grid's cards, or the children of the prompt or scanning row. refreshList uses positions in
     * this flat list to restore focus. Children that are not LinearLayouts contribute nothing.
     */
    public final ArrayList<View> getListItemViews() {
        kotlin.ranges.IntRange rowRange = toExclusiveRange(0, this.listContainer.getChildCount());
        ArrayList<View> items = new ArrayList<>();
        Iterator it = rowRange.iterator();
        while (it.hasNext()) {
            View child = this.listContainer.getChildAt(((kotlin.collections.IntIterator) it).nextInt());
            LinearLayout row = child instanceof LinearLayout ? (LinearLayout) child : null;
            Collection additions;
            if (row != null) {
                kotlin.ranges.IntRange childRange = toExclusiveRange(0, row.getChildCount());
                ArrayList children = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(childRange, 10));
                Iterator childIt = childRange.iterator();
                while (childIt.hasNext()) {
                    children.add(row.getChildAt(((kotlin.collections.IntIterator) childIt).nextInt()));
                }
                additions = children;
            } else {
                additions = kotlin.collections.CollectionsKt.emptyList();
            }
            items.addAll(additions);
        }
        return items;
    }
}
