/*
 * Shows a full-screen panel that asks the user to turn on the system permission for installing
 * apps, then starts the pending installs once the permission is granted. The constructor builds a
 * centered card and fades and slides it in. The card holds a headline, a description naming the
 * one pending app or the app count, and three numbered step chips worded by platform version.
 * Below them sit an open-settings button, a later button and a link about silent ADB install. The
 * SidePanel hooks return the prebuilt root and button and report that Back is consumed. On hide,
 * onResume rechecks permission and either dismisses the panel and queues the installs or stays open.
 */
package install;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static app.mirolin.ui.AppUtils.applyFocusStyle;
import static app.mirolin.ui.AppUtils.createText;
import static app.mirolin.ui.AppUtils.dpToPx;
import static app.mirolin.ui.AppUtils.horizontalLayoutAuto;
import static app.mirolin.ui.AppUtils.linearParams;
import static app.mirolin.ui.AppUtils.verticalLayoutAuto;
import static app.mirolin.ui.LayoutUtils.setPaddingScaled;

import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adb.DownloadTask;
import app.adb.InstallStatus;
import app.adb.Installer;
import app.mirolin.MainActivity;
import kotlin.collections.ArraysKt;
import ui.FontWeight;
import ui.SdkVersion;
import ui.Theme;
import ui.TileSpecs;
import app.mirolin.ui.SidePanel;

import java.util.List;

/**
 * 引导用户打开"允许安装应用"（未知来源）权限的面板。
 *
 * 返回应用时重新检测权限，已允许则关闭面板并开始安装待装应用。
 */
public final class PermissionScreen extends SidePanel {

  /**
   * Tasks to install after permission is granted; they set the description wording and are passed
   * whole to queueInstall in onResume.
   */
  public final List<DownloadTask> pendingApps;
  /**
   * Gates the still-not-enabled reminder in onResume; it starts false.
   */
  public boolean settingsRequested;
  /**
   * Always true, so consumesBack reports that this panel handles the Back key.
   */
  public final boolean backConsumed;

  public final FrameLayout root;
  public final LinearLayout openSettingsButton;

  /**
   * 构建未知来源权限授权界面。
   *
   * @param activity 主活动
   * @param pending 待安装应用列表
   */
  public PermissionScreen(MainActivity activity, List<DownloadTask> pending) {
    super(activity);
    this.pendingApps = pending;
    this.backConsumed = true;

    FrameLayout frame = new FrameLayout(activity);
    frame.setBackgroundColor(Theme.colorSelection);
    this.root = frame;
    // 1 on API level 26 or higher, else 0; it only chooses which set of step labels is shown.
    int perAppSetting = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 1 : 0;

    LinearLayout card = verticalLayoutAuto(activity, null, 3);
    card.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 44, 0));
    setPaddingScaled(44, card, dpToPx(56), dpToPx(48), dpToPx(56));
    float cardElev = Theme.dpToFloatPx(48);
    // Elevation is applied only where SdkVersion.supportsLollipop allows it.
    if (SdkVersion.supportsLollipop) card.setElevation(cardElev);
    // With clipping off, children and the shadow may draw past the card's bounds.
    card.setClipChildren(false); card.setClipToPadding(false);

    card.addView(createText(activity, "装之前，先允许一次", 21, Theme.colorDivider, FontWeight.MED, 16));

    TextView headline =
        createText(activity, "允许 MiroLin 安装应用", 44, Theme.colorAccent, FontWeight.MED, 16);
    LinearLayout.LayoutParams headlineParams = linearParams(0, 0, 7);
    headlineParams.topMargin = dpToPx(12);
    card.addView(headline, headlineParams);

    // Exactly one task puts its title in corner brackets; any other size states the count, so
    // three tasks read as "these 3 apps".
    String body =
        "这是安卓自带的安全开关，每台电视只需打开一次。打开后按返回键回到 MiroLin，"
            + (pending.size() == 1
                ? new StringBuilder().append("「").append(pending.get(0).title).append("」").toString()
                : "这 " + pending.size() + " 个应用") + "会自动开始安装。";
    TextView desc = createText(activity, body, 24, Theme.colorOutline, null, 24);
    desc.setMaxLines(3);
    // With at most three lines and ellipsize cleared, text beyond the third line is cut off
    // without an ellipsis.
    desc.setEllipsize(null);
    desc.setLineSpacing(0f, 1.3f);
    LinearLayout.LayoutParams descParams = linearParams(MATCH_PARENT, WRAP_CONTENT, 4);
    descParams.topMargin = dpToPx(18);
    card.addView(desc, descParams);

    // Android 8.0 起改为按应用授权，之前是全局的"未知来源"开关
    String[] steps;
    if (perAppSetting != 0) {
      steps = new String[] {"打开设置", "找到 MiroLin", "允许安装"};
    } else {
      steps = new String[] {"打开设置 › 安全", "找到「未知来源」", "打开开关"};
    }
    List<String> stepList = ArraysKt.asList(steps);
    LinearLayout row = horizontalLayoutAuto(activity, 14, 2);
    setPaddingScaled(6, row, 0, dpToPx(30), 0);
    int idx = 0;
    // Each step becomes a chip with a circular badge and its label; num starts at 0, so the badge
    // shows num + 1 and the first chip reads 1.
    for (Object stepObj : stepList) {
      int num = idx++;
      String label = (String) stepObj;
      LinearLayout chip = horizontalLayoutAuto(activity, 14, 2);
      chip.setBackground(Theme.createRoundedDrawable(Theme.colorOverlayLow, 18, 0));
      setPaddingScaled(16, chip, dpToPx(20), dpToPx(16), dpToPx(24));
      TextView badge = createText(activity, String.valueOf(num + 1), 22, 0xFF1C1C1E, FontWeight.BOLD, 16);
      badge.setGravity(Gravity.CENTER);
      badge.setBackground(Theme.createCircleDrawable(0xFFF5B22B));
      chip.addView(badge, linearParams(dpToPx(38), dpToPx(38), 4));
      chip.addView(createText(activity, label, 23, Theme.colorAccent, FontWeight.MED, 16));
      // Zero width with weight 1 gives every chip an equal share of the row.
      row.addView(chip, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f));
    }
    card.addView(row, linearParams(MATCH_PARENT, WRAP_CONTENT, 4));

    TextView goText = createText(activity, "去打开", 26, Theme.colorAccent, FontWeight.MED, 16);
    LinearLayout go = horizontalLayoutAuto(activity, null, 3);
    go.setGravity(Gravity.CENTER);
    go.addView(goText);
    applyFocusStyle(go, TileSpecs.createPrimaryButtonSpec(22, 1.05f));
    go.setOnClickListener(new SettingsClickListener(0, this));
    this.openSettingsButton = go;

    TextView cancelText = createText(activity, "以后再说", 24, Theme.colorOutline, FontWeight.MED, 16);
    LinearLayout cancel = horizontalLayoutAuto(activity, null, 3);
    cancel.setGravity(Gravity.CENTER);
    cancel.addView(cancelText);
    applyFocusStyle(
        cancel,
        TileSpecs.createTintedSpec(
            22,
            Theme.colorOverlayLow,
            1.04f,
            new ToggleTextCallback(
                cancelText, Theme.colorIcon, Theme.colorOutline, 1)));
    cancel.setOnClickListener(new NavigateClickListener(activity, this, 0));

    ViewGroup btnRow = horizontalLayoutAuto(activity, 16, 2);
    btnRow.setClipChildren(false);
    btnRow.setClipToPadding(false);
    // Weights 1.6 and 1.0 split the row so the open-settings button takes about 62% (1.6 of 2.6)
    // and cancel about 38%, both 80dp tall.
    btnRow.addView(go, new LinearLayout.LayoutParams(0, dpToPx(80), 1.6f));
    btnRow.addView(cancel, new LinearLayout.LayoutParams(0, dpToPx(80), 1.0f));
    LinearLayout.LayoutParams btnRowParams = linearParams(MATCH_PARENT, WRAP_CONTENT, 4);
    btnRowParams.topMargin = dpToPx(30);
    card.addView(btnRow, btnRowParams);

    String adbText = "想以后装应用都不弹窗？开启 ADB 调试改用静默安装 ›";
    TextView adbTv = createText(activity, adbText, 21, Theme.colorDivider, null, 24);
    LinearLayout adbLink = horizontalLayoutAuto(activity, null, 3);
    adbLink.setGravity(Gravity.CENTER);
    setPaddingScaled(12, adbLink, dpToPx(18), dpToPx(12), dpToPx(18));
    adbLink.addView(adbTv);
    applyFocusStyle(
        adbLink,
        TileSpecs.createTintedSpec(
            16, 0, 1.03f, new ToggleTextCallback(adbTv, Theme.colorIcon, Theme.colorDivider, 1)));
    adbLink.setOnClickListener(new NavigateClickListener(activity, this, 1));
    LinearLayout.LayoutParams adbParams = linearParams(WRAP_CONTENT, WRAP_CONTENT, 4);
    adbParams.topMargin = dpToPx(18);
    adbParams.gravity = Gravity.CENTER_HORIZONTAL;
    card.addView(adbLink, adbParams);

    // The card is 980dp wide, as tall as its content, and centered in the full-screen frame.
    FrameLayout.LayoutParams cardParams =
        new FrameLayout.LayoutParams(dpToPx(980), WRAP_CONTENT, Gravity.CENTER);
    root.addView(card, cardParams);
    // The card starts 30dp lower and fully transparent, then animates to its resting position and
    // full opacity over 240 ms.
    card.setTranslationY(Theme.dpToFloatPx(30));
    card.setAlpha(0f);
    card.animate().translationY(0f).alpha(1f).setDuration(240L).start();
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * Returns the open-settings button rather than the card.
   */
  @Override
  public LinearLayout getInitialFocus() {
    return openSettingsButton;
  }

  @Override
  public boolean consumesBack() {
    return backConsumed;
  }

  /** 重新检测安装权限：已允许则关闭面板并开始安装，否则视情况提示用户。 */
  @Override
  public void onResume() {
    // READY or NEEDS_APPROVAL counts as allowed; canInstallPackages is consulted only when the
    // state is neither.
    boolean allowed =
        Installer.state == InstallStatus.READY
            || Installer.state == InstallStatus.NEEDS_APPROVAL
            || Installer.canInstallPackages();
    // While permission is missing the panel stays open, because dismissOverlay is skipped; the
    // reminder, when shown, lasts 4200 ms.
    if (!allowed) {
      if (settingsRequested) {
        activity.showMessage(
            "还没有打开。找到 MiroLin（或「未知来源」）把开关打开，再按返回键回来", 4200L);
      }
      return;
    }
    // The panel is dismissed before the toast and queueInstall, which receives every pending task
    // and the flag true.
    activity.dismissOverlay(this);
    List<DownloadTask> apps = pendingApps;
    String msg =
        apps.size() == 1
            ? "已允许，开始安装「" + apps.get(0).title + "」"
            : "已允许，开始安装 " + apps.size() + " 个应用";
    MainActivity.showMessage(activity, msg);
    activity.queueInstall(apps, true);
  }
}
