/*
 * Builds a full-screen overlay that explains how to turn on ADB debugging so installs stop
 * prompting. The overlay is a centered card holding a title, a subtitle, three step blocks for
 * different device families and a row of two buttons. All views are assembled once in the
 * constructor and never rebuilt. The overrides hand back the finished views: the outer frame as
 * the overlay and the right-hand button row as the content view.
 */
package app.mirolin.ui2;

import android.view.Gravity;
import android.view.ViewGroup;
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
        FrameLayout frame = new FrameLayout(mainActivity);
        frame.setBackgroundColor(Theme.colorSelection);
        this.root = frame;
        // The card is 920 dp wide, wraps its height and is centered in the frame.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(920), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        LinearLayout card = AppUtils.verticalLayoutAuto(mainActivity, 20, 2);
        card.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 42, 1));
        LayoutUtils.setPaddingScaled(38, card, AppUtils.dpToPx(48), AppUtils.dpToPx(42), AppUtils.dpToPx(48));
        float elevation = Theme.dpToFloatPx(46);
        // View.setElevation exists only from API 21, so the shadow is applied only when the flag
        // reports platform support.
        if (SdkVersion.supportsLollipop) {
            card.setElevation(elevation);
        }
        // Clipping is turned off on the card and later on the button row, so anything a child
        // draws outside its own box is not cut at the card's edge or padding.
        card.setClipChildren(false);
        card.setClipToPadding(false);
        FontWeight mediumWeight = FontWeight.MED;
        card.addView(AppUtils.createText(mainActivity, "开启静默安装", 21, Theme.colorDivider, mediumWeight, 16));
        card.addView(AppUtils.createText(mainActivity, "打开 ADB 调试，安装就不再弹窗", Integer.valueOf(38), Theme.colorAccent, FontWeight.LIGHT, 16));
        // Each Pair pairs a heading (first) with a step description (second). The loop turns
        // every pair into its own rounded block in list order, so adding a pair adds a block
        // without other layout changes.
        Iterator steps = kotlin.collections.CollectionsKt.listOf(new Pair[]{new Pair("通用安卓电视 / 当贝盒子", "系统设置 › 关于本机 › 连续按「型号 / 版本号」5 次打开开发者模式 › 开启「ADB 调试」或「网络调试」。"), new Pair("小米电视 / 盒子", "设置 › 账号与安全 › 开启「ADB 调试」，同时允许安装未知来源应用。"), new Pair("海信 / TCL / 创维电视", "进入系统设置 › 通用或安全 › 开启「ADB 调试」；部分机型需在「商场/工程模式」中打开。")}).iterator();
        while (steps.hasNext()) {
            Pair step = (Pair) steps.next();
            String heading = (String) step.getFirst();
            String description = (String) step.getSecond();
            // Step blocks use colorPrimary, which sets them apart from the colorSurface card
            // behind them.
            LinearLayout stepBlock = AppUtils.verticalLayoutAuto(mainActivity, 6, 2);
            stepBlock.setBackground(Theme.createRoundedDrawable(Theme.colorPrimary, 22, 0));
            LayoutUtils.setPaddingScaled(18, stepBlock, AppUtils.dpToPx(24), AppUtils.dpToPx(18), AppUtils.dpToPx(24));
            stepBlock.addView(AppUtils.createText(mainActivity, heading, 23, Theme.colorAccent, FontWeight.BOLD, 16));
            TextView descriptionText = AppUtils.createText(mainActivity, description, 20, Theme.colorOutline, null, 24);
            // Body text is capped at three lines with 1.25 times line spacing. A longer
            // description loses its tail, so any new text must fit that space at the 920 dp width.
            descriptionText.setMaxLines(3);
            descriptionText.setLineSpacing(0.0f, 1.25f);
            stepBlock.addView(descriptionText);
            // Each block spans the card width and wraps its height.
            card.addView(stepBlock, AppUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4));
        }
        // The left button reads "try opening the system developer options". Its click goes to
        // MainButtonListener together with this label and the activity.
        TextView developerOptionsButton = AppUtils.createText(mainActivity, "尝试打开系统开发者选项", 23, Theme.colorAccent, FontWeight.BOLD, 16);
        developerOptionsButton.setGravity(Gravity.CENTER);
        developerOptionsButton.setPadding(AppUtils.dpToPx(30), AppUtils.dpToPx(16), AppUtils.dpToPx(30), AppUtils.dpToPx(16));
        AppUtils.applyFocusStyle(developerOptionsButton, TileSpecs.createPrimaryButtonSpec(999, 1.05f));
        developerOptionsButton.setOnClickListener(new MainButtonListener(developerOptionsButton, mainActivity));
        // The "got it" label sits inside gotItButton, and that container takes the focus
        // styling and the click. ToggleTextCallback is handed the label with colorIcon and
        // colorAccent.
        TextView gotItLabel = AppUtils.createText(mainActivity, "知道了", 23, Theme.colorAccent, mediumWeight, 16);
        LinearLayout gotItButton = AppUtils.horizontalLayoutAuto(mainActivity, null, 3);
        gotItButton.setGravity(Gravity.CENTER);
        LayoutUtils.setPaddingScaled(16, gotItButton, AppUtils.dpToPx(34), AppUtils.dpToPx(16), AppUtils.dpToPx(34));
        gotItButton.addView(gotItLabel);
        AppUtils.applyFocusStyle(gotItButton, TileSpecs.createTintedSpec(999, Theme.colorOverlayLow, 1.05f, new ToggleTextCallback(gotItLabel, Theme.colorIcon, Theme.colorAccent, 1)));
        // Clicks on the "got it" row go to ActionClickListener with this card and kind 4. The same
        // row is stored as dismissButton and returned by getInitialFocus.
        gotItButton.setOnClickListener(new ActionClickListener(mainActivity, this, 4));
        this.dismissButton = gotItButton;
        LinearLayout buttonRow = AppUtils.horizontalLayoutAuto(mainActivity, 18, 2);
        buttonRow.setClipChildren(false);
        buttonRow.setClipToPadding(false);
        // Width 0 with weight 1 makes the developer-options button take all the width the
        // wrap-width dismiss button leaves. Both buttons are 68 dp tall, so they line up.
        buttonRow.addView(developerOptionsButton, new LinearLayout.LayoutParams(0, AppUtils.dpToPx(68), 1.0f));
        buttonRow.addView(gotItButton, AppUtils.linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(68), 4));
        LinearLayout.LayoutParams buttonRowParams = AppUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
        // The 8 dp top margin separates the button row from the last step block.
        buttonRowParams.topMargin = AppUtils.dpToPx(8);
        card.addView(buttonRow, buttonRowParams);
        // The card is attached to the frame last, once all its children exist, using the centered
        // params created at the top.
        frame.addView(card, cardParams);
    }

    @Override
    public final LinearLayout getInitialFocus() {
        // This returns the dismiss row rather than the card, so whatever SidePanel does with the
        // content view targets that row.
        return this.dismissButton;
    }

    @Override
    public final FrameLayout getRoot() {
        // The overlay is the whole frame, including the colorSelection backdrop behind the card.
        return this.root;
    }

    @Override
    public final boolean consumesBack() {
        return this.dismissable;
    }
}
