/*
 * Builds the overlay for one installed app: a centered 500 dp card with icon, name and a version,
 * size and install-date line, then focusable action rows and an uninstall row. Each action row
 * comes from addItemRow and is wired to a CardActionRunnable whose index selects open, update,
 * backup or system details. Those runnables read app and updateInfo back from this card. The card
 * scales in when built. createOverlay returns the full backdrop frame and createContent returns
 * the open row.
 */
package app.mirolin.ui2;

import android.util.LruCache;
import android.view.View;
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
    public boolean isShowing;
    public final AppScanTask onDismiss;
    public final FrameLayout root;
    /**
     * The available update, or null when there is none. When null the update row is left out,
     * which keeps CardActionRunnable index 1 from ever reading a null.
     */
    public final AppInfo updateInfo;

    public AppInfoCard(MainActivity mainActivity, LocalApp localApp, AppInfo appInfo, AppScanTask appScanTask) {
        super(mainActivity);
        this.app = localApp;
        this.updateInfo = appInfo;
        this.onDismiss = appScanTask;
        FrameLayout frameLayout = new FrameLayout(mainActivity);
        float f = Theme.density;
        frameLayout.setBackgroundColor(Theme.colorSelection);
        this.root = frameLayout;
        // The card is 500 dp wide, wraps its height and is centered by gravity 17.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(500), -2, 17);
        LinearLayout verticalLayoutAuto = AppUtils.verticalLayoutAuto(mainActivity, 6, 2);
        verticalLayoutAuto.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 36, 1));
        LayoutUtils.setPaddingScaled(16, verticalLayoutAuto, AppUtils.dpToPx(16), AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        float dpToFloatPx = Theme.dpToFloatPx(44);
        boolean z = SdkVersion.supportsLollipop;
        // The same SDK flag gates the elevation here and the tabular-number styling below, because
        // setElevation needs API 21.
        if (z) {
            verticalLayoutAuto.setElevation(dpToFloatPx);
        }
        verticalLayoutAuto.setClipChildren(false);
        verticalLayoutAuto.setClipToPadding(false);
        LinearLayout horizontalLayoutAuto = AppUtils.horizontalLayoutAuto(mainActivity, 18, 2);
        horizontalLayoutAuto.setPadding(AppUtils.dpToPx(20), AppUtils.dpToPx(14), AppUtils.dpToPx(20), AppUtils.dpToPx(18));
        ImageView imageView = new ImageView(mainActivity);
        LruCache iconCache = AppIconLoader.iconCache;
        imageView.setImageDrawable(AppIconLoader.packageIcon(localApp.packageName, localApp.label));
        horizontalLayoutAuto.addView(imageView, AppUtils.linearParams(AppUtils.dpToPx(68), AppUtils.dpToPx(68), 4));
        LinearLayout verticalLayoutAuto2 = AppUtils.verticalLayoutAuto(mainActivity, 5, 2);
        Integer titleSize = 27;
        int i = Theme.colorAccent;
        FontWeight fontWeight = FontWeight.MED;
        verticalLayoutAuto2.addView(AppUtils.createText(mainActivity, localApp.label, titleSize, i, fontWeight, 16));
        String formatSize = AppUtils.formatSize(localApp.size);
        // installedAt is read as epoch milliseconds and rendered as month and day only, in the
        // China locale. For example, a March 5 install shows as "3 月 5 日"; the year is dropped.
        String format = new SimpleDateFormat("M 月 d 日", Locale.CHINA).format(new Date(localApp.installedAt));
        // The subtitle joins version, formatted size and date with " · ". For example, version 2.1
        // gives "v2.1 · <size> · 3 月 5 日".
        TextView createText = AppUtils.createText(mainActivity, "v" + localApp.version + " · " + formatSize + " · " + format, 19, Theme.colorDivider, null, 24);
        if (z) {
            ViewStyles.enableTabularNumbers(createText);
        }
        verticalLayoutAuto2.addView(createText);
        horizontalLayoutAuto.addView(verticalLayoutAuto2);
        verticalLayoutAuto.addView(horizontalLayoutAuto);
        View view = new View(mainActivity);
        view.setBackgroundColor(Theme.colorHighlight);
        // A full-width line of height 1 with 8 dp below it separates the header from the action
        // rows.
        LinearLayout.LayoutParams linearParams = AppUtils.linearParams(-1, 1, 4);
        linearParams.bottomMargin = AppUtils.dpToPx(8);
        verticalLayoutAuto.addView(view, linearParams);
        // The open row is stored as firstItem. The rows after it are added in display order:
        // update (only with update info), backup, then system details.
        this.firstItem = addActionRow(this, verticalLayoutAuto, "▶  打开", new CardActionRunnable(mainActivity, this, 0));
        if (appInfo != null) {
            // The update row gets a highlighted badge (z is true) showing "v" plus the new
            // versionName.
            addItemRow(verticalLayoutAuto, "↻  更新应用", "v".concat(appInfo.versionName), Theme.colorAccent, true, new CardActionRunnable(mainActivity, this, 1));
        }
        addActionRow(this, verticalLayoutAuto, "↗  备份安装包到 U 盘 / 下载", new CardActionRunnable(mainActivity, this, 2));
        addActionRow(this, verticalLayoutAuto, "ⓘ  系统应用详情", new CardActionRunnable(mainActivity, this, 3));
        View view2 = new View(mainActivity);
        view2.setBackgroundColor(Theme.colorHighlight);
        LinearLayout.LayoutParams linearParams2 = AppUtils.linearParams(-1, 1, 4);
        linearParams2.topMargin = AppUtils.dpToPx(6);
        linearParams2.bottomMargin = AppUtils.dpToPx(6);
        verticalLayoutAuto.addView(view2, linearParams2);
        // The uninstall row is built by hand instead of through addItemRow. It uses the warning
        // color, a BackgroundSupplier instead of a ColorSupplier, an AppRowHandler focus callback,
        // and UninstallClickListener instead of RunOnClickListener.
        TextView createText2 = AppUtils.createText(mainActivity, "✕  卸载", 24, Theme.colorWarning, fontWeight, 16);
        LinearLayout horizontalLayoutAuto2 = AppUtils.horizontalLayoutAuto(mainActivity, 12, 2);
        horizontalLayoutAuto2.setPadding(AppUtils.dpToPx(22), 0, AppUtils.dpToPx(22), 0);
        horizontalLayoutAuto2.addView(createText2, new LinearLayout.LayoutParams(0, -2, 1.0f));
        Integer cornerRadius = 20;
        AppRowHandler rowHandler = new AppRowHandler(this, createText2, 2);
        AppUtils.applyFocusStyle(horizontalLayoutAuto2, new TileSpec(new PreflightTask(cornerRadius), new ColorSupplier(cornerRadius, 4), 1.035f, Integer.valueOf(10), rowHandler, 32));
        horizontalLayoutAuto2.setOnClickListener(new ActionClickListener(this, createText2, mainActivity, horizontalLayoutAuto2));
        verticalLayoutAuto.addView(horizontalLayoutAuto2, AppUtils.linearParams(-1, AppUtils.dpToPx(72), 4));
        frameLayout.addView(verticalLayoutAuto, layoutParams);
        // The card starts at 94% scale and animates to full size over 200 ms. This runs once, when
        // the card is built.
        verticalLayoutAuto.setScaleX(0.94f);
        verticalLayoutAuto.setScaleY(0.94f);
        verticalLayoutAuto.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
    }

    /**
     * Shortcut for a plain action row: no badge, accent label color, not highlighted.
     */
    public static LinearLayout addActionRow(AppInfoCard appInfoCard, LinearLayout linearLayout, String str, Function0 action) {
        return appInfoCard.addItemRow(linearLayout, str, null, Theme.colorAccent, false, action);
    }

    @Override
    public final LinearLayout createContent() {
        // Returns the open row, not the card, so whatever SidePanel does with the content view
        // applies to that first action.
        return this.firstItem;
    }

    @Override
    public final FrameLayout createOverlay() {
        return this.root;
    }

    @Override
    public final boolean consumesBack() {
        return this.dismissable;
    }

    /**
     * Adds one full-width, 72 dp tall row to linearLayout and returns it. The label takes weight 1
     * so it fills the row, and the optional badge for str2 sits at the right end. i colors the
     * label and also feeds the focus callback; z matters only when a badge exists.
     */
    public final LinearLayout addItemRow(LinearLayout linearLayout, String str, String str2, int i, boolean z, Function0 action) {
        TextView textView;
        TextView createText = AppUtils.createText(this.activity, str, 24, i, FontWeight.MED, 16);
        if (str2 != null) {
            textView = AppUtils.createText(this.activity, str2, 18, Theme.colorAccent, FontWeight.BOLD, 16);
            // Highlighted badges get a fixed background color; all others use colorOverlayLow.
            textView.setBackground(Theme.createRoundedDrawable(z ? -675285 : Theme.colorOverlayLow, 999, 0));
            textView.setPadding(AppUtils.dpToPx(12), AppUtils.dpToPx(4), AppUtils.dpToPx(12), AppUtils.dpToPx(4));
        } else {
            textView = null;
        }
        LinearLayout horizontalLayoutAuto = AppUtils.horizontalLayoutAuto(this.activity, 12, 2);
        horizontalLayoutAuto.setPadding(AppUtils.dpToPx(22), 0, AppUtils.dpToPx(22), 0);
        horizontalLayoutAuto.addView(createText, new LinearLayout.LayoutParams(0, -2, 1.0f));
        if (textView != null) {
            horizontalLayoutAuto.addView(textView);
        }
        Integer cornerRadius = 20;
        // The focus callback is given the label and two colors. When the row color equals
        // colorWarning, the first color is -1 instead of colorIcon.
        AppUtils.applyFocusStyle(horizontalLayoutAuto, new TileSpec(new GradientSupplier(0, cornerRadius, 1), new ColorSupplier(cornerRadius, 3), 1.035f, Integer.valueOf(10), new ToggleTextCallback(createText, i == Theme.colorWarning ? -1 : Theme.colorIcon, i, 1), 32));
        // A click runs the action through RunOnClickListener kind 0, which simply calls
        // action.b().
        horizontalLayoutAuto.setOnClickListener(new RunOnClickListener(action, 0));
        linearLayout.addView(horizontalLayoutAuto, AppUtils.linearParams(-1, AppUtils.dpToPx(72), 4));
        return horizontalLayoutAuto;
    }
}
