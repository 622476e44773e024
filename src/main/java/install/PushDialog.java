/*
 * Shows a full-screen panel that asks whether to accept an app install pushed from another device,
 * then reports the choice to the server. The constructor reads the push JSON and builds a centred
 * card with a countdown bar, a sender row, an app summary, a trust toggle, accept, decline and
 * block buttons, and countdown text. It then starts the countdown with tick(). Every outcome goes
 * through respond(), which runs at most once, stops the countdown, posts the decision, closes the
 * panel and gives feedback for that action.
 */
package install;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adb.ResultMapper;
import app.mirolin.MainActivity;
import app.mirolin.ui.ActionClickListener;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.DispatchTask;
import app.mirolin.ui.LayoutUtils;
import app.mirolin.ui.SidePanel;
import app.mirolin.ui.Tab;
import app.network.AppIconLoader;
import app.network.AppInfo;
import app.network.Dispatcher;
import app.network.MainThreadTask;
import app.network.ViewStyles;
import app.mirolin.ui2.PushPairingView;
import ui.FontWeight;
import ui.ProgressBarView;
import ui.SdkVersion;
import ui.Theme;
import ui.TileSpecs;
import ui.ToggleSwitchView;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushDialog extends SidePanel {
    /**
     * The raw push message. Its "id" builds the respond endpoint, and the whole object is reused
     * for the notification and the pending list.
     */
    public final JSONObject pushInfo;
    /**
     * Never null: when "from" is absent this is an empty object, so later optString("name") calls
     * return their defaults instead of failing.
     */
    public final JSONObject fromInfo;
    public final ProgressBarView progressBar;
    public final TextView countdownText;
    public final LinearLayout acceptButton;
    public final FrameLayout root;

    /**
     * Seconds left out of 60; tick() derives both the bar fill and the countdown text from this
     * value.
     */
    public int secondsLeft = 60;
    /**
     * Sent as "trust" in the respond body and checked after an accept; this class never assigns
     * it, so it stays false unless another object sets it.
     */
    public boolean trustSource;
    /**
     * Guard that makes respond() one-shot, so a button press racing the countdown, or a second
     * press, cannot post twice.
     */
    public boolean responded;
    /**
     * Handle of the pending one-second callback, kept so that it can be cancelled.
     */
    public MainThreadTask countdownTask;
    public final boolean cancelable = true;

    public PushDialog(MainActivity activity, JSONObject pushInfo) throws JSONException {
        // ========== 推送弹窗 ==========
        super(activity);
        this.pushInfo = pushInfo;

        this.root = new FrameLayout(activity);
        root.setBackgroundColor(Theme.colorSelection);

        // getJSONObject throws when "app" is absent, so a push without an app object fails
        // construction with the declared JSONException; "from" is optional.
        JSONObject appObj = pushInfo.getJSONObject("app");
        AppInfo app = AppUtils.parseAppInfo(appObj);
        JSONObject fromObj = pushInfo.optJSONObject("from");
        this.fromInfo = fromObj != null ? fromObj : new JSONObject();

        // 倒计时圆环
        progressBar = new ProgressBarView(activity, Theme.colorOverlayLow, -675285);
        TextView cdText = AppUtils.createText(activity, "", 19, Theme.colorDivider, null, 24);
        if (SdkVersion.supportsLollipop) {
            ViewStyles.enableTabularNumbers(cdText);
        }
        this.countdownText = cdText;

        LinearLayout card = AppUtils.verticalLayoutAuto(activity, null, 3);
        card.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 46, 1));
        LayoutUtils.setPaddingScaled(36, card, AppUtils.dpToPx(48), AppUtils.dpToPx(38),
                AppUtils.dpToPx(48));
        float cardElevation = Theme.dpToFloatPx(48);
        if (SdkVersion.supportsLollipop) {
            card.setElevation(cardElevation);
        }
        card.setClipChildren(false);
        card.setClipToPadding(false);

        // 倒计时环
        progressBar.setFillFraction(1.0f, false);
        LinearLayout.LayoutParams barParams = AppUtils.linearParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(6), 4);
        barParams.bottomMargin = AppUtils.dpToPx(24);
        card.addView(progressBar, barParams);

        card.addView(AppUtils.createText(activity, "收到推送", 21, Theme.colorDivider,
                FontWeight.MED, 16));

        // 来源设备
        String deviceName = fromInfo.optString("name", "一台手机");
        LinearLayout fromRow = AppUtils.horizontalLayoutAuto(activity, 18, 2);

        String initial = kotlin.text.StringsKt.take(deviceName, 1);
        TextView avatar = AppUtils.createText(activity, initial, 28, Theme.colorAccent,
                FontWeight.BOLD, 16);
        avatar.setGravity(Gravity.CENTER);
        avatar.setBackground(Theme.createCircleDrawable(-675285));
        fromRow.addView(avatar, AppUtils.linearParams(AppUtils.dpToPx(64),
                AppUtils.dpToPx(64), 4));

        LinearLayout fromText = AppUtils.verticalLayoutAuto(activity, 4, 2);

        fromText.addView(AppUtils.createText(activity, deviceName, 31, Theme.colorAccent,
                FontWeight.MED, 16));
        fromText.addView(AppUtils.createText(activity, "请求在这台电视上安装应用 · 刚刚",
                20, Theme.colorDivider, null, 24));
        fromRow.addView(fromText);

        LinearLayout.LayoutParams fromRowLp = AppUtils.linearParams(0, 0, 7);
        fromRowLp.topMargin = AppUtils.dpToPx(18);
        card.addView(fromRow, fromRowLp);

        // App 信息卡
        ImageView thumb = new ImageView(activity);
        AppUtils.enableOutlineClip(thumb);
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumb.setBackground(Theme.createRoundedDrawable(Theme.colorBackground, 22, 0));
        float thumbElevation = Theme.dpToFloatPx(4);
        if (SdkVersion.supportsLollipop) {
            thumb.setElevation(thumbElevation);
        }
        AppIconLoader.loadAppIcon(app, new ImageSetter(thumb, 2));

        LinearLayout appRow = AppUtils.horizontalLayoutAuto(activity, 22, 2);
        appRow.setBackground(Theme.createRoundedDrawable(Theme.colorPrimary, 26, 0));
        LayoutUtils.setPaddingScaled(20, appRow, AppUtils.dpToPx(22), AppUtils.dpToPx(20),
                AppUtils.dpToPx(22));
        appRow.addView(thumb,
                AppUtils.linearParams(AppUtils.dpToPx(82), AppUtils.dpToPx(82), 4));

        LinearLayout appText = AppUtils.verticalLayoutAuto(activity, 6, 2);

        appText.addView(AppUtils.createText(activity, app.name, 28, Theme.colorAccent,
                FontWeight.MED, 16));

        // Example: an uploaded package reads formatSize(size) + " · 手机上传的安装包", while a catalog app
        // reads its size followed by "应用库正式版 v" and its versionName.
        String appMeta = AppUtils.formatSize(app.size) + " · "
                + (app.temp ? "手机上传的安装包" : "应用库正式版 v" + app.versionName);
        TextView metaText = AppUtils.createText(activity, appMeta, 20, Theme.colorDivider, null, 24);
        if (SdkVersion.supportsLollipop) {
            ViewStyles.enableTabularNumbers(metaText);
        }
        appText.addView(metaText);

        // Temp apps get the warning line in the highlight colour; all other apps get the verified
        // line in the success colour.
        String reviewText = app.temp
                ? "! 未经人工审核，安装前核对完整性与签名"
                : "✓ 已通过人工审核与签名校验";
        appText.addView(AppUtils.createText(activity, reviewText, 19,
                app.temp ? Theme.colorHighlight : Theme.colorSuccess, FontWeight.MED, 16));

        appRow.addView(appText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        LinearLayout.LayoutParams appRowLp = AppUtils.linearParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 4);
        appRowLp.topMargin = AppUtils.dpToPx(24);
        card.addView(appRow, appRowLp);

        // 信任该设备
        ToggleSwitchView trustSwitch = new ToggleSwitchView(activity);
        TextView trustText = AppUtils.createText(activity,
                LayoutUtils.concat3("以后信任「", deviceName, "」，推送免确认直接装"),
                22, Theme.colorAccent, FontWeight.MED, 16);

        LinearLayout trustRow = AppUtils.horizontalLayoutAuto(activity, 16, 2);
        trustRow.setPadding(AppUtils.dpToPx(20), AppUtils.dpToPx(14),
                AppUtils.dpToPx(20), AppUtils.dpToPx(14));
        trustRow.addView(trustText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        trustRow.addView(trustSwitch,
                AppUtils.linearParams(AppUtils.dpToPx(76), AppUtils.dpToPx(44), 4));
        // Focus changes recolour the label through ToggleTextCallback kind 1: colorIcon while
        // focused, colorAccent otherwise.
        AppUtils.applyFocusStyle(trustRow, TileSpecs.createTintedSpec(20, Theme.colorPrimary, 1.03f,
                new ToggleTextCallback(trustText, Theme.colorIcon, Theme.colorAccent, 1)));
        // The whole row is the click target; its listener receives both this dialog and the
        // switch.
        trustRow.setOnClickListener(new ActionClickListener(this, trustSwitch, 2));

        LinearLayout.LayoutParams trustRowLp = AppUtils.linearParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 4);
        trustRowLp.topMargin = AppUtils.dpToPx(22);
        card.addView(trustRow, trustRowLp);

        // ---- 主操作 ----
        TextView acceptText = AppUtils.createText(activity, "✓  接收并安装", 26, Theme.colorAccent,
                FontWeight.BOLD, 16);
        this.acceptButton = AppUtils.horizontalLayoutAuto(activity, null, 3);
        acceptButton.setGravity(Gravity.CENTER);
        acceptButton.addView(acceptText);
        AppUtils.applyFocusStyle(acceptButton, TileSpecs.createPrimaryButtonSpec(22, 1.05f));
        // Accept, decline and block share DecisionClickListener and differ only by the codes 0, 1
        // and 2.
        acceptButton.setOnClickListener(new DecisionClickListener(this, 0));


        // ---- 主操作 ----
        TextView declineText = AppUtils.createText(activity, "拒绝", 25, Theme.colorAccent,
                FontWeight.MED, 16);
        LinearLayout declineBtn = AppUtils.horizontalLayoutAuto(activity, null, 3);
        declineBtn.setGravity(Gravity.CENTER);
        declineBtn.addView(declineText);
        AppUtils.applyFocusStyle(declineBtn, TileSpecs.createTintedSpec(22, Theme.colorOverlayLow, 1.04f,
                new ToggleTextCallback(declineText, Theme.colorIcon, Theme.colorAccent, 1)));
        declineBtn.setOnClickListener(new DecisionClickListener(this, 1));

        LinearLayout actionRow = AppUtils.horizontalLayoutAuto(activity, 16, 2);
        actionRow.setClipChildren(false); // 聚焦时边框与放大余量可越出按钮与栏边界
        actionRow.setClipToPadding(false);
        // Weights of 1.6 to 1.0 give accept about 62% of the row width (1.6 / 2.6) and decline
        // about 38%; both buttons are 78dp tall.
        actionRow.addView(acceptButton,
                new LinearLayout.LayoutParams(0, AppUtils.dpToPx(78), 1.6f));
        actionRow.addView(declineBtn,
                new LinearLayout.LayoutParams(0, AppUtils.dpToPx(78), 1.0f));

        LinearLayout.LayoutParams actionRowLp = AppUtils.linearParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 4);
        actionRowLp.topMargin = AppUtils.dpToPx(22);
        card.addView(actionRow, actionRowLp);

        // 分隔
        View divider = new View(activity);
        divider.setBackgroundColor(Theme.colorOverlayHigh);
        LinearLayout.LayoutParams divLp = AppUtils.linearParams(LinearLayout.LayoutParams.MATCH_PARENT, 1, 4);
        divLp.topMargin = AppUtils.dpToPx(20);
        divLp.bottomMargin = AppUtils.dpToPx(10);
        card.addView(divider, divLp);

        // 拉黑（独立分区）
        TextView blockText = AppUtils.createText(activity, "拒绝并拉黑此设备（可在「推送」页解除）",
                21, Theme.colorWarning, FontWeight.MED, 16);
        LinearLayout blockBtn = AppUtils.horizontalLayoutAuto(activity, null, 3);
        blockBtn.setGravity(Gravity.CENTER);
        blockBtn.addView(blockText);
        AppUtils.applyFocusStyle(blockBtn, TileSpecs.createWarningSpec(18, 1.03f,
                new ToggleTextCallback(blockText, -1, Theme.colorWarning, 1)));
        blockBtn.setOnClickListener(new DecisionClickListener(this, 2));
        card.addView(blockBtn, AppUtils.linearParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(60), 4));

        // 倒计时文字
        LinearLayout.LayoutParams cdLp = AppUtils.linearParams(0, 0, 7);
        cdLp.topMargin = AppUtils.dpToPx(10);
        cdLp.gravity = Gravity.CENTER_HORIZONTAL;
        card.addView(cdText, cdLp);

        // The card is a fixed 840dp wide and centred in the full-screen root frame.
        FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(AppUtils.dpToPx(840),
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(card, cardLp);

        // Entry animation: the card starts 36dp lower at 96% scale and settles at its laid-out
        // position and full size over 240ms.
        card.setTranslationY(Theme.dpToFloatPx(36));
        card.setScaleX(0.96f);
        card.setScaleY(0.96f);
        card.animate().translationY(0.0f).scaleX(1.0f).scaleY(1.0f).setDuration(240L).start();

        // 启动 60 秒倒计时（到时自动移入待接收，绝不自动安装）
        tick();
    }

    /**
     * Returns the constant cancelable flag, so this is always true.
     */
    @Override
    public boolean consumesBack() {
        return this.cancelable;
    }
    @Override
    public boolean handleBack() {
        respond("later");
        return true;
    }
    /**
     * Returns the accept button rather than a container; the full layout is the root returned by
     * getRoot().
     */
    @Override
    public LinearLayout getInitialFocus() {
        return this.acceptButton;
    }
    @Override
    public FrameLayout getRoot() {
        return this.root;
    }
    @Override
    public void onClosed() {
        Dispatcher.cancel(this.countdownTask);
    }

    /**
     * Redraws the bar and text from secondsLeft, then schedules the next callback one second
     * later.
     */
    public final void tick() {
        // Example: at 45 seconds the fill is 45 / 60 = 0.75 and the flag is true because 45 < 60;
        // only a call at 60 passes false.
        progressBar.setFillFraction((float) secondsLeft / 60, secondsLeft < 60);
        countdownText.setText(secondsLeft
                + " 秒内无操作将移至「推送」页的待接收，绝不会自动安装");
        // Posts RetryTask kind 2 after 1000ms. countdownTask is overwritten on each call, so only
        // the newest pending callback can be cancelled.
        countdownTask = Dispatcher.postDelayed(1000L, new RetryTask(this, 2));
    }

    /**
     * The action is matched against "accept", "later", "block" and "reject" below. Any other value
     * still posts to the server and closes the panel, but shows no local feedback.
     */
    public final void respond(String action) {
        if (responded) return;
        responded = true;
        // The countdown stops first so its pending callback cannot fire after the decision.
        Dispatcher.cancel(countdownTask);
        String path = LayoutUtils.concat3("/api/push/", pushInfo.optString("id"), "/respond");
        JSONObject body;
        try {
            // The body carries the decision and the current trust flag, e.g.
            // {"action":"accept","trust":false}; the checked exception from put is rethrown
            // unchecked.
            body = new JSONObject().put("action", action).put("trust", trustSource);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The request runs asynchronously, and the panel closes straight after without waiting for
        // the server's result.
        Dispatcher.runAsync(new DispatchTask(path, body, 3), new ResultMapper(5));
        activity.dismissOverlay(this);
        switch (action) {
            case "accept":
                // Accept shows a local push notification. When trustSource is set, it also shows a
                // toast and posts RetryTask kind 0 600ms later.
                try {
                    AppUtils.queuePushedApp(activity, pushInfo, true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                if (trustSource) {
                    MainActivity.showMessage(activity, "已信任「"
                            + fromInfo.optString("name")
                            + "」，以后推送会直接安装");
                    Dispatcher.postDelayed(600L, new RetryTask(this, 0));
                }
                break;
            case "later":
                // Later keeps the push in pushedItems and refreshes the push tab only if that page
                // is a PushPairingView. It then updates tab visibility so the tab reflects the new
                // item.
                activity.pushedItems.add(pushInfo);
                activity.showMessage("已移至「推送」页待接收", 2800L);
                Object pushPage = activity.pages.get(Tab.PUSH);
                PushPairingView pairingPage = pushPage instanceof PushPairingView ? (PushPairingView) pushPage : null;
                if (pairingPage != null) {
                    pairingPage.refreshContent();
                }
                activity.updateTabDots();
                break;
            case "block":
                MainActivity.showMessage(activity, "已拉黑「"
                        + fromInfo.optString("name")
                        + "」，可在「推送」页随时解除");
                // Block shows a toast with the device name and posts RetryTask kind 1 after 500ms.
                Dispatcher.postDelayed(500L, new RetryTask(this, 1));
                break;
            case "reject":
                activity.showMessage("已拒绝这次推送", 2800L);
                break;
        }
    }
}
