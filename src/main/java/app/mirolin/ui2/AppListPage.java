/*
 * Builds a scrolling page of app sections: a loading row first, then section rows that other code
 * fills, plus status labels it refreshes in place. The constructor nests listLayout in a vertical
 * snap scroller inside rootLayout and starts on the loading row. onShown either starts a fresh
 * build through PreflightTask and HomePageBuilder or, once initialized is set, only rewrites
 * labels. loadSection starts a RemoteTask with the same builder. The row helpers create and add
 * the views that builder code assembles. appRows and bundleRows pair an app or list of apps with a
 * TextView that updateBundleStates rewrites from PackageUtils.versionState.
 */
package app.mirolin.ui2;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adb.RemoteTask;
import app.network.AppIconLoader;
import app.network.AppInfo;
import app.network.Dispatcher;
import app.network.PackageUtils;
import app.network.UpdateState;
import app.mirolin.MainActivity;
import app.mirolin.ui.KeyPanel;
import app.mirolin.ui.PreflightTask;
import install.ImageSetter;
import kotlin.Pair;
import ui.FontWeight;
import ui.HorizontalSnapScrollView;
import ui.LoadingDotsView;
import ui.VerticalSnapScrollView;

import java.util.ArrayList;
import java.util.List;

import static app.mirolin.ui.AppUtils.createText;
import static app.mirolin.ui.AppUtils.dpToPx;
import static app.mirolin.ui.AppUtils.enableOutlineClip;
import static app.mirolin.ui.AppUtils.horizontalLayoutAuto;
import static app.mirolin.ui.AppUtils.linearParams;
import static app.mirolin.ui.AppUtils.setAdaptiveTextColor;
import static app.mirolin.ui.AppUtils.verticalLayoutAuto;
import static app.mirolin.ui.LayoutUtils.setPaddingScaled;
import static ui.Theme.colorAccent;
import static ui.Theme.colorBackground;
import static ui.Theme.colorDivider;
import static ui.Theme.colorHighlight;
import static ui.Theme.colorOutline;
import static ui.Theme.colorSuccess;
import static ui.Theme.createRoundedDrawable;

public final class AppListPage extends KeyPanel {
    /**
     * Returned by getFocusTarget; this class never assigns it, so it holds whatever other code
     * stores there.
     */
    public View contentView;

    public final FrameLayout rootLayout;
    public final LinearLayout listLayout;

    /**
     * Only read here: while false, onShown discards the list and starts a new build instead of
     * refreshing labels.
     */
    public boolean initialized = false;

    // 需要切换状态文字的行: 单项 (AppInfo, 状态文字) 与
    // "一键全装" 的合集行 (List<AppInfo>, 按钮文字 View)。
    // updateBundleStates() 只改这些行的文字/颜色.
    public final ArrayList<Pair> appRows = new ArrayList<>();
    public final ArrayList<Pair> bundleRows = new ArrayList<>();

    public AppListPage(MainActivity activity) {
        super(activity);

        rootLayout = new FrameLayout(activity);
        // Clipping is off at every level so children may draw beyond their parent's bounds.
        rootLayout.setClipChildren(false);

        listLayout = verticalLayoutAuto(activity, null, 3);
        listLayout.setClipChildren(false);
        listLayout.setClipToPadding(false);
        // The side padding of 160 dp is what addBleedRow's negative margins cancel.
        setPaddingScaled(
                120, listLayout,
                dpToPx(160),
                dpToPx(206),
                dpToPx(160)
        );

        VerticalSnapScrollView scroll = new VerticalSnapScrollView(activity, 200, 100);
        // Stretches listLayout to at least the viewport height even while it holds only the
        // loading row.
        scroll.setFillViewport(true);
        scroll.addView(listLayout);
        rootLayout.addView(scroll, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The page starts with only the loading row until a builder replaces the content.
        showLoading();
    }

    @Override
    public View getFocusTarget() {
        return contentView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootLayout;
    }

    @Override
    public void onShown() {
        if (!initialized) {
            showLoading();
            // Clears the list before the async preflight so stale rows are not shown while the
            // build runs; the builder gets mode 1, loadSection uses mode 0.
            Dispatcher.runAsync(new PreflightTask(11), new HomePageBuilder(this, 1));
        } else {
            // Already built: keep every view and only rewrite status texts and colors.
            updateBundleStates();
        }
    }

    public LinearLayout createSectionRow() {
        LinearLayout layout = horizontalLayoutAuto(activity, 24, 2);
        layout.setClipChildren(false);
        layout.setClipToPadding(false);
        setPaddingScaled(6, layout, 0, dpToPx(18),
                0);
        return layout;
    }

    // 一个图标: 圆角 ImageView, 图标按应用加载.
    public ImageView createIconView(AppInfo app, int sizeDp, int cornerRadius) {
        ImageView iconView = new ImageView(activity);
        enableOutlineClip(iconView);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setBackground(createRoundedDrawable(colorBackground, cornerRadius, 0));
        AppIconLoader.loadAppIcon(app, new ImageSetter(iconView, 7));
        iconView.setLayoutParams(linearParams(dpToPx(sizeDp), dpToPx(sizeDp), 4));
        return iconView;
    }

    public void loadSection(String section) {
        // Same builder as onShown but with mode 0, fed by a RemoteTask for the given section
        // name.
        Dispatcher.runAsync(new RemoteTask(section,2), new HomePageBuilder(this, 0));
    }

    /**
     * Bundle rows count members whose state is SAME or NEWER as installed; single rows switch on
     * the state ordinal.
     */
    public void updateBundleStates() {
        for (Pair row : bundleRows) {
            List<AppInfo> members = (List<AppInfo>) row.getFirst();
            TextView label = (TextView) row.getSecond();
            int installedCount = 0;
            for (AppInfo member : members) {
                UpdateState state = PackageUtils.versionState(member);
                if (state == UpdateState.SAME || state == UpdateState.NEWER) installedCount++;
            }

            // Without the isEmpty check an empty bundle would match 0 == 0 and show as fully
            // installed.
            boolean allInstalled = installedCount == members.size() && !members.isEmpty();
            if (allInstalled) {
                label.setText("✓ 已全部安装");
                setAdaptiveTextColor(label, colorSuccess);
            } else if (installedCount > 0) {
                // Example: 3 members with 2 in SAME or NEWER gives "已装 2 / 3" in colorOutline.
                label.setText("已装 " + installedCount + " / " + members.size());
                setAdaptiveTextColor(label, colorOutline);
            } else {
                label.setText("一键全装");
                setAdaptiveTextColor(label, colorHighlight);
            }
        }

        for (Pair single : appRows) {
            AppInfo app = (AppInfo) single.getFirst();
            TextView label = (TextView) single.getSecond();
            // 按 UpdateState 的序号: 0 显示应用名, 1/3 已安装, 2 可更新.
            switch (PackageUtils.versionState(app).ordinal()) {
                case 0:
                    label.setText(app.displayName());
                    setAdaptiveTextColor(label, colorDivider);
                    break;
                case 1:
                case 3:
                    label.setText("✓ 已安装");
                    setAdaptiveTextColor(label, colorSuccess);
                    break;
                case 2:
                    label.setText("↻ 可更新");
                    setAdaptiveTextColor(label, colorHighlight);
                    break;
            }
        }
    }

    // 章节标题行: 大字号 + 小字副标题.
    public void addTitledRow(int topMarginDp, String title, String subtitle) {
        LinearLayout row = horizontalLayoutAuto(activity, 16, 2);
        // Bottom gravity makes the 28 and 21 sized texts share a bottom edge.
        row.setGravity(Gravity.BOTTOM);
        row.addView(createText(activity, title, 28, colorAccent, FontWeight.MED, 16));
        row.addView(createText(activity, subtitle, 21, colorDivider, null, 24));
        LinearLayout.LayoutParams params = linearParams(
                0, 0, 7);
        params.topMargin = dpToPx(topMarginDp);
        listLayout.addView(row, params);
    }

    // 把已填好的 row 包进 HorizontalSnapScrollView, 用负 margin 向两侧溢出.
    public void addBleedRow(LinearLayout row) {
        HorizontalSnapScrollView pager = new HorizontalSnapScrollView(activity);
        pager.addView(row);
        LinearLayout.LayoutParams params = linearParams(
                dpToPx(1920), -2, 4);
        // The two -160 dp margins match the 160 dp padding given to listLayout, so the scroller
        // reaches past that padding on both sides.
        params.leftMargin = -dpToPx(160);
        params.rightMargin = -dpToPx(160);

        listLayout.addView(pager, params);
    }

    // 横向行: 左右衬距 160.
    public LinearLayout createRow(int spacingDp) {
        LinearLayout row = horizontalLayoutAuto(activity, spacingDp, 2);
        row.setClipChildren(false);
        row.setClipToPadding(false);
        setPaddingScaled(
                26, row,
                dpToPx(160),
                dpToPx(20),
                dpToPx(160)
        );
        return row;
    }

    public void showLoading() {
        // Drops every row built so far; appRows and bundleRows are not touched here.
        listLayout.removeAllViews();
        LinearLayout row = horizontalLayoutAuto(activity, 20, 2);
        row.setPadding(0, dpToPx(40), 0, 0);

        row.addView(new LoadingDotsView(activity));
        row.addView(createText(activity, "正在加载精选应用…", 26, colorOutline, FontWeight.MED, 16));
        listLayout.addView(row);
    }
}
