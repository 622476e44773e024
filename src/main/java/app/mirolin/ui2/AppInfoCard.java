/*
 * Builds the overlay for one installed app: a centered 500 dp card with icon, name and a version,
 * size and install-date line, then focusable action rows and an uninstall row. Each action row
 * comes from addItemRow and is wired to a CardActionRunnable whose index selects open, update,
 * backup or system details. Those runnables read app and updateInfo back from this card. The card
 * scales in when built. getRoot returns the full backdrop frame and getInitialFocus returns
 * the open row.
 */
package app.mirolin.ui2;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolin.MainActivity;
import install.ToggleTextCallback;
import app.network.AppIconLoader;
import app.network.AppInfo;
import app.network.ViewStyles;
import ui.ColorSupplier;
import ui.FontWeight;
import ui.GradientSupplier;
import ui.SdkVersion;
import ui.Theme;
import ui.TileSpec;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.AppRowHandler;
import app.mirolin.ui.PreflightTask;
import app.mirolin.ui.LayoutUtils;
import app.mirolin.ui.SidePanel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import kotlin.jvm.functions.Function0;

public final class AppInfoCard extends SidePanel {
    /**
     * The app this card describes; CardActionRunnable reads its packageName and label.
     */
    public final LocalApp app;
    public final boolean dismissable = true;
    public final LinearLayout firstItem;
    public boolean uninstallArmed;
    public final AppScanTask onUninstalled;
    public final FrameLayout root;
    /**
     * The available update, or null when there is none. When null the update row is left out,
     * which keeps CardActionRunnable index 1 from ever reading a null.
     */
    public final AppInfo updateInfo;

    public AppInfoCard(MainActivity mainActivity, LocalApp localApp, AppInfo appInfo, AppScanTask onUninstalled) {
        super(mainActivity);
        this.app = localApp;
        this.updateInfo = appInfo;
        this.onUninstalled = onUninstalled;
        FrameLayout backdrop = new FrameLayout(mainActivity);
        backdrop.setBackgroundColor(Theme.colorSelection);
        this.root = backdrop;
        // The card is 500 dp wide, wraps its height and is centered by Gravity.CENTER.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(500), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        LinearLayout card = AppUtils.verticalLayoutAuto(mainActivity, 6, 2);
        card.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 36, 1));
        LayoutUtils.setPaddingScaled(16, card, AppUtils.dpToPx(16), AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        float elevation = Theme.dpToFloatPx(44);
        boolean supportsLollipop = SdkVersion.supportsLollipop;
        // The same SDK flag gates the elevation here and the tabular-number styling below, because
        // setElevation needs API 21.
        if (supportsLollipop) {
            card.setElevation(elevation);
        }
        card.setClipChildren(false);
        card.setClipToPadding(false);
        LinearLayout header = AppUtils.horizontalLayoutAuto(mainActivity, 18, 2);
        header.setPadding(AppUtils.dpToPx(20), AppUtils.dpToPx(14), AppUtils.dpToPx(20), AppUtils.dpToPx(18));
        ImageView icon = new ImageView(mainActivity);
        icon.setImageDrawable(AppIconLoader.packageIcon(localApp.packageName, localApp.label));
        header.addView(icon, AppUtils.linearParams(AppUtils.dpToPx(68), AppUtils.dpToPx(68), 4));
        LinearLayout titleColumn = AppUtils.verticalLayoutAuto(mainActivity, 5, 2);
        Integer titleSize = 27;
        FontWeight fontWeight = FontWeight.MED;
        titleColumn.addView(AppUtils.createText(mainActivity, localApp.label, titleSize, Theme.colorAccent, fontWeight, 16));
        String sizeText = AppUtils.formatSize(localApp.size);
        // installedAt is read as epoch milliseconds and rendered as month and day only, in the
        // China locale. For example, a March 5 install shows as "3 月 5 日"; the year is dropped.
        String dateText = new SimpleDateFormat("M 月 d 日", Locale.CHINA).format(new Date(localApp.installedAt));
        // The subtitle joins version, formatted size and date with " · ". For example, version 2.1
        // gives "v2.1 · <size> · 3 月 5 日".
        TextView subtitle = AppUtils.createText(mainActivity, "v" + localApp.version + " · " + sizeText + " · " + dateText, 19, Theme.colorDivider, null, 24);
        if (supportsLollipop) {
            ViewStyles.enableTabularNumbers(subtitle);
        }
        titleColumn.addView(subtitle);
        header.addView(titleColumn);
        card.addView(header);
        View divider = new View(mainActivity);
        divider.setBackgroundColor(Theme.colorHighlight);
        // A full-width line of height 1 with 8 dp below it separates the header from the action
        // rows.
        LinearLayout.LayoutParams dividerParams = AppUtils.linearParams(-1, 1, 4);
        dividerParams.bottomMargin = AppUtils.dpToPx(8);
        card.addView(divider, dividerParams);
        // The open row is stored as firstItem. The rows after it are added in display order:
        // update (only with update info), backup, then system details.
        this.firstItem = addActionRow(this, card, "▶  打开", new CardActionRunnable(mainActivity, this, 0));
        if (appInfo != null) {
            // The update row gets a highlighted badge (highlighted is true) showing "v" plus the new
            // versionName.
            addItemRow(card, "↻  更新应用", "v".concat(appInfo.versionName), Theme.colorAccent, true, new CardActionRunnable(mainActivity, this, 1));
        }
        addActionRow(this, card, "↗  备份安装包到 U 盘 / 下载", new CardActionRunnable(mainActivity, this, 2));
        addActionRow(this, card, "ⓘ  系统应用详情", new CardActionRunnable(mainActivity, this, 3));
        View uninstallDivider = new View(mainActivity);
        uninstallDivider.setBackgroundColor(Theme.colorHighlight);
        LinearLayout.LayoutParams uninstallDividerParams = AppUtils.linearParams(-1, 1, 4);
        uninstallDividerParams.topMargin = AppUtils.dpToPx(6);
        uninstallDividerParams.bottomMargin = AppUtils.dpToPx(6);
        card.addView(uninstallDivider, uninstallDividerParams);
        // The uninstall row is built by hand instead of through addItemRow. It uses the warning
        // color, a PreflightTask instead of a GradientSupplier, an AppRowHandler focus callback,
        // and ActionClickListener instead of RunOnClickListener.
        TextView uninstallLabel = AppUtils.createText(mainActivity, "✕  卸载", 24, Theme.colorWarning, fontWeight, 16);
        LinearLayout uninstallRow = AppUtils.horizontalLayoutAuto(mainActivity, 12, 2);
        uninstallRow.setPadding(AppUtils.dpToPx(22), 0, AppUtils.dpToPx(22), 0);
        uninstallRow.addView(uninstallLabel, new LinearLayout.LayoutParams(0, -2, 1.0f));
        Integer cornerRadius = 20;
        AppRowHandler rowHandler = new AppRowHandler(this, uninstallLabel, 2);
        AppUtils.applyFocusStyle(uninstallRow, new TileSpec(new PreflightTask(cornerRadius), new ColorSupplier(cornerRadius, 4), 1.035f, Integer.valueOf(10), rowHandler, 32));
        uninstallRow.setOnClickListener(new ActionClickListener(this, uninstallLabel, mainActivity, uninstallRow));
        card.addView(uninstallRow, AppUtils.linearParams(-1, AppUtils.dpToPx(72), 4));
        backdrop.addView(card, cardParams);
        // The card starts at 94% scale and animates to full size over 200 ms. This runs once, when
        // the card is built.
        card.setScaleX(0.94f);
        card.setScaleY(0.94f);
        card.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
    }

    /**
     * Shortcut for a plain action row: no badge, accent label color, not highlighted.
     */
    public static LinearLayout addActionRow(AppInfoCard card, LinearLayout parent, String label, Function0 action) {
        return card.addItemRow(parent, label, null, Theme.colorAccent, false, action);
    }

    @Override
    public final LinearLayout getInitialFocus() {
        // Returns the open row, not the card, so whatever SidePanel does with the content view
        // applies to that first action.
        return this.firstItem;
    }

    @Override
    public final FrameLayout getRoot() {
        return this.root;
    }

    @Override
    public final boolean consumesBack() {
        return this.dismissable;
    }

    /**
     * Adds one full-width, 72 dp tall row to parent and returns it. The label takes weight 1 so it
     * fills the row, and the optional badge for badgeText sits at the right end. color colors the
     * label and also feeds the focus callback; highlighted matters only when a badge exists.
     */
    public final LinearLayout addItemRow(LinearLayout parent, String label, String badgeText, int color, boolean highlighted, Function0 action) {
        TextView badge;
        TextView labelView = AppUtils.createText(this.activity, label, 24, color, FontWeight.MED, 16);
        if (badgeText != null) {
            badge = AppUtils.createText(this.activity, badgeText, 18, Theme.colorAccent, FontWeight.BOLD, 16);
            // Highlighted badges get a fixed background color; all others use colorOverlayLow.
            badge.setBackground(Theme.createRoundedDrawable(highlighted ? -675285 : Theme.colorOverlayLow, 999, 0));
            badge.setPadding(AppUtils.dpToPx(12), AppUtils.dpToPx(4), AppUtils.dpToPx(12), AppUtils.dpToPx(4));
        } else {
            badge = null;
        }
        LinearLayout row = AppUtils.horizontalLayoutAuto(this.activity, 12, 2);
        row.setPadding(AppUtils.dpToPx(22), 0, AppUtils.dpToPx(22), 0);
        row.addView(labelView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        if (badge != null) {
            row.addView(badge);
        }
        Integer cornerRadius = 20;
        // The focus callback is given the label and two colors. When the row color equals
        // colorWarning, the first color is -1 instead of colorIcon.
        AppUtils.applyFocusStyle(row, new TileSpec(new GradientSupplier(0, cornerRadius, 1), new ColorSupplier(cornerRadius, 3), 1.035f, Integer.valueOf(10), new ToggleTextCallback(labelView, color == Theme.colorWarning ? -1 : Theme.colorIcon, color, 1), 32));
        // A click runs the action through RunOnClickListener kind 0, which simply calls
        // action.invoke().
        row.setOnClickListener(new RunOnClickListener(action, 0));
        parent.addView(row, AppUtils.linearParams(-1, AppUtils.dpToPx(72), 4));
        return row;
    }
}
