/*
 * Builds a full-screen overlay that explains how to turn on ADB debugging so installs stop
 * prompting. The overlay is a centered card holding a title, a subtitle, three step blocks for
 * different device families and a row of two buttons. All views are assembled once in the
 * constructor and never rebuilt. The overrides hand back the finished views: the outer frame as
 * the overlay and the right-hand button row as the content view.
 */
package app.mirolin.ui2;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolin.MainActivity;
import install.ToggleTextCallback;
import ui.FontWeight;
import ui.SdkVersion;
import ui.Theme;
import ui.TileSpecs;
import app.mirolin.ui.ActionClickListener;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.LayoutUtils;
import app.mirolin.ui.MainButtonListener;
import app.mirolin.ui.SidePanel;

import java.util.Iterator;
import kotlin.Pair;

/**
 * Every instance shows one fixed layout, because nothing after the constructor adds or changes
 * views.
 */
public final class SilentInstallGuideCard extends SidePanel {
    /**
     * consumesBack returns this constant, so the card always reports that it handles Back.
     */
    public final boolean dismissable = true;
    public final LinearLayout dismissButton;
    public final FrameLayout root;

    public SilentInstallGuideCard(MainActivity mainActivity) {
        super(mainActivity);
        FrameLayout frameLayout = new FrameLayout(mainActivity);
        float f = Theme.density;
        frameLayout.setBackgroundColor(Theme.colorSelection);
        this.root = frameLayout;
        // The card is 920 dp wide, wraps its height (-2 is WRAP_CONTENT) and is centered in the
        // frame by gravity 17, which is Gravity.CENTER.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(920), -2, 17);
        LinearLayout verticalLayoutAuto = AppUtils.verticalLayoutAuto(mainActivity, 20, 2);
        verticalLayoutAuto.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 42, 1));
        LayoutUtils.setPaddingScaled(38, verticalLayoutAuto, AppUtils.dpToPx(48), AppUtils.dpToPx(42), AppUtils.dpToPx(48));
        float dpToFloatPx = Theme.dpToFloatPx(46);
        // View.setElevation exists only from API 21, so the shadow is applied only when the flag
        // reports platform support.
        if (SdkVersion.supportsLollipop) {
            verticalLayoutAuto.setElevation(dpToFloatPx);
        }
        // Clipping is turned off on the card and later on the button row, so anything a child
        // draws outside its own box is not cut at the card's edge or padding.
        verticalLayoutAuto.setClipChildren(false);
        verticalLayoutAuto.setClipToPadding(false);
        Integer titleSize = 21;
        int i = Theme.colorDivider;
        FontWeight fontWeight = FontWeight.MED;
        verticalLayoutAuto.addView(AppUtils.createText(mainActivity, "开启静默安装", titleSize, i, fontWeight, 16));
        verticalLayoutAuto.addView(AppUtils.createText(mainActivity, "打开 ADB 调试，安装就不再弹窗", Integer.valueOf(38), Theme.colorAccent, FontWeight.LIGHT, 16));
        // Each Pair pairs a heading (first) with a step description (second). The loop turns
        // every pair into its own rounded block in list order, so adding a pair adds a block
        // without other layout changes.
        Iterator it = kotlin.collections.CollectionsKt.listOf(new Pair[]{new Pair("通用安卓电视 / 当贝盒子", "系统设置 › 关于本机 › 连续按「型号 / 版本号」5 次打开开发者模式 › 开启「ADB 调试」或「网络调试」。"), new Pair("小米电视 / 盒子", "设置 › 账号与安全 › 开启「ADB 调试」，同时允许安装未知来源应用。"), new Pair("海信 / TCL / 创维电视", "进入系统设置 › 通用或安全 › 开启「ADB 调试」；部分机型需在「商场/工程模式」中打开。")}).iterator();
        while (it.hasNext()) {
            Pair entry = (Pair) it.next();
            String str = (String) entry.getFirst();
            String str2 = (String) entry.getSecond();
            // Step blocks use colorPrimary, which sets them apart from the colorSurface card
            // behind them.
            LinearLayout verticalLayoutAuto2 = AppUtils.verticalLayoutAuto(mainActivity, 6, 2);
            verticalLayoutAuto2.setBackground(Theme.createRoundedDrawable(Theme.colorPrimary, 22, 0));
            LayoutUtils.setPaddingScaled(18, verticalLayoutAuto2, AppUtils.dpToPx(24), AppUtils.dpToPx(18), AppUtils.dpToPx(24));
            Integer itemTitleSize = 23;
            int i2 = Theme.colorAccent;
            FontWeight fontWeight2 = FontWeight.BOLD;
            verticalLayoutAuto2.addView(AppUtils.createText(mainActivity, str, itemTitleSize, i2, fontWeight2, 16));
            TextView createText = AppUtils.createText(mainActivity, str2, 20, Theme.colorOutline, null, 24);
            // Body text is capped at three lines with 1.25 times line spacing. A longer
            // description loses its tail, so any new text must fit that space at the 920 dp width.
            createText.setMaxLines(3);
            createText.setLineSpacing(0.0f, 1.25f);
            verticalLayoutAuto2.addView(createText);
            // Each block spans the card width (-1 is MATCH_PARENT) and wraps its height.
            verticalLayoutAuto.addView(verticalLayoutAuto2, AppUtils.linearParams(-1, -2, 4));
        }
        // The left button reads "try opening the system developer options". Its click goes to
        // MainButtonListener together with this label and the activity.
        TextView createText2 = AppUtils.createText(mainActivity, "尝试打开系统开发者选项", 23, Theme.colorAccent, FontWeight.BOLD, 16);
        createText2.setGravity(17);
        createText2.setPadding(AppUtils.dpToPx(30), AppUtils.dpToPx(16), AppUtils.dpToPx(30), AppUtils.dpToPx(16));
        AppUtils.applyFocusStyle(createText2, TileSpecs.createPrimaryButtonSpec(999, 1.05f));
        createText2.setOnClickListener(new MainButtonListener(createText2, mainActivity));
        // The "got it" label sits inside horizontalLayoutAuto, and that container takes the focus
        // styling and the click. ToggleTextCallback is handed the label with colorIcon and
        // colorAccent.
        TextView createText3 = AppUtils.createText(mainActivity, "知道了", 23, Theme.colorAccent, fontWeight, 16);
        LinearLayout horizontalLayoutAuto = AppUtils.horizontalLayoutAuto(mainActivity, null, 3);
        horizontalLayoutAuto.setGravity(17);
        LayoutUtils.setPaddingScaled(16, horizontalLayoutAuto, AppUtils.dpToPx(34), AppUtils.dpToPx(16), AppUtils.dpToPx(34));
        horizontalLayoutAuto.addView(createText3);
        AppUtils.applyFocusStyle(horizontalLayoutAuto, TileSpecs.createTintedSpec(999, Theme.colorOverlayLow, 1.05f, new ToggleTextCallback(createText3, Theme.colorIcon, Theme.colorAccent, 1)));
        // Clicks on the "got it" row go to ActionClickListener with this card and kind 4. The same
        // row is stored as dismissButton and returned by createContent.
        horizontalLayoutAuto.setOnClickListener(new ActionClickListener(mainActivity, this, 4));
        this.dismissButton = horizontalLayoutAuto;
        LinearLayout horizontalLayoutAuto2 = AppUtils.horizontalLayoutAuto(mainActivity, 18, 2);
        horizontalLayoutAuto2.setClipChildren(false);
        horizontalLayoutAuto2.setClipToPadding(false);
        // Width 0 with weight 1 makes the developer-options button take all the width the
        // wrap-width dismiss button leaves. Both buttons are 68 dp tall, so they line up.
        horizontalLayoutAuto2.addView(createText2, new LinearLayout.LayoutParams(0, AppUtils.dpToPx(68), 1.0f));
        horizontalLayoutAuto2.addView(horizontalLayoutAuto, AppUtils.linearParams(-2, AppUtils.dpToPx(68), 4));
        LinearLayout.LayoutParams buttonRowParams = AppUtils.linearParams(-1, -2, 4);
        // The 8 dp top margin separates the button row from the last step block.
        buttonRowParams.topMargin = AppUtils.dpToPx(8);
        verticalLayoutAuto.addView(horizontalLayoutAuto2, buttonRowParams);
        // The card is attached to the frame last, once all its children exist, using the centered
        // params created at the top.
        frameLayout.addView(verticalLayoutAuto, layoutParams);
    }

    @Override
    public final LinearLayout createContent() {
        // This returns the dismiss row rather than the card, so whatever SidePanel does with the
        // content view targets that row.
        return this.dismissButton;
    }

    @Override
    public final FrameLayout createOverlay() {
        // The overlay is the whole frame, including the colorSelection backdrop behind the card.
        return this.root;
    }

    @Override
    public final boolean consumesBack() {
        return this.dismissable;
    }
}
