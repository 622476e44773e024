/*
 * Builds and refreshes a TV panel for receiving app pushes from a phone. The left side is a
 * scrollable column with setup steps, the large push code and its hint, three action buttons, and
 * the trusted, blocked and pending device lists. The right side is a card with a QR image, a
 * network hint, a waiting indicator, the target TV name and the server host. The constructor
 * creates every view once and stores it in a final field. refreshContent later rewrites text,
 * colors and visibility from the push-enabled setting and the activity's state, then calls
 * updateStatusIndicator and refreshPendingList, each of which can also run alone to redraw only
 * its own part.
 */
package app.mirolin.ui2;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.Dispatcher;
import app.network.MainThreadTask;
import app.network.ViewStyles;
import app.mirolin.MainActivity;
import app.mirolin.ui.ActionClickListener;
import app.mirolin.ui.DispatchTask;
import app.mirolin.ui.KeyPanel;
import app.mirolin.ui.LayoutUtils;
import app.mirolin.ui.MainButtonListener;
import app.mirolin.ui.ResultHandler;
import ui.FontWeight;
import ui.PulseDotView;
import ui.SdkVersion;
import ui.Theme;
import ui.VerticalSnapScrollView;
import install.ToggleTextCallback;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import static app.network.Prefs.isPushEnabled;
import static app.network.Prefs.serverUrl;
import static app.network.Prefs.tvName;
import static app.mirolin.ui.AppUtils.addPositionedView;
import static app.mirolin.ui.AppUtils.addPositionedViewAuto;
import static app.mirolin.ui.AppUtils.applyFocusStyle;
import static app.mirolin.ui.AppUtils.createStyledText;
import static app.mirolin.ui.AppUtils.createText;
import static app.mirolin.ui.AppUtils.dpToPx;
import static app.mirolin.ui.AppUtils.horizontalLayoutAuto;
import static app.mirolin.ui.AppUtils.linearParams;
import static app.mirolin.ui.AppUtils.verticalLayout;
import static app.mirolin.ui.AppUtils.verticalLayoutAuto;
import static app.mirolin.ui.LayoutUtils.setPaddingScaled;
import static kotlin.text.StringsKt.startsWith;
import static kotlin.text.StringsKt.removePrefix;
import static ui.TileSpecs.createPrimaryButtonSpec;
import static ui.TileSpecs.createDefaultSpec;
import static ui.TileSpecs.createTintedSpec;

/**
 * 推送配对页：左侧为推送码、操作按钮、信任 / 拉黑设备与待接收列表，右侧为二维码卡片。
 */
public final class PushPairingView extends KeyPanel {

    /**
     * Only builds and places views and reads none of the activity's push state, so the panel shows
     * placeholders until refreshContent runs; every final field must be assigned here before the
     * views are assembled below.
     */
    public PushPairingView(final MainActivity activity) {
        super(activity);
        rootLayout = new FrameLayout(activity);
        // Clipping is turned off here and on most containers below so that children, including
        // their focus styling, may draw outside their own bounds without being cut off by the
        // parent.
        rootLayout.setClipChildren(false);

        // === 大标题（推送码，带弱装饰线） ===
        pushCodeText = createStyledText(activity, "— — —", 116, Theme.colorAccent, FontWeight.LIGHT, 0.14f);
        if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(pushCodeText);
        // Ellipsizing is off and the text is held to one line, so the digits are never replaced by
        // an ellipsis inside the 760dp slot they get below.
        pushCodeText.setEllipsize(null);
        pushCodeText.setHorizontallyScrolling(false);
        pushCodeText.setMaxLines(1);
        pushCodeText.setSingleLine(true);

        // The underline's width starts at the 500dp set in its layout params; refreshContent later
        // overwrites it with the measured width of the code text.
        codeUnderline = new View(activity);
        android.graphics.drawable.Drawable bg = Theme.createRoundedDrawable(0xFFF5B22B, 3, 0);
        codeUnderline.setBackground(bg);
        hintText = createText(activity, "", 22, Theme.colorOutline, null, 24);
        if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(hintText);
        toggleLabel = createText(activity, "", 21, Theme.colorAccent, FontWeight.MED, 16);

        // === 信任设备按钮（标签样式，动态生成） ===
        trustedContainer = verticalLayoutAuto(activity, 12, 2);
        trustedContainer.setClipChildren(false);
        trustedContainer.setClipToPadding(false);
        blockedContainer = verticalLayoutAuto(activity, 12, 2);
        blockedContainer.setClipChildren(false);
        blockedContainer.setClipToPadding(false);
        pendingContainer = verticalLayoutAuto(activity, 12, 2);
        pendingContainer.setClipChildren(false);
        pendingContainer.setClipToPadding(false);

        // === 右侧 QR 卡片里的元素 ===
        networkHintText = createText(activity, "", 19, Theme.colorAccent, FontWeight.MED, 16);
        networkHintText.setGravity(Gravity.CENTER);
        networkHintText.setPadding(dpToPx(20), dpToPx(8), dpToPx(20), dpToPx(8));
        networkHintText.setEllipsize(null);
        qrImage = new ImageView(activity);

        // Starts hidden; refreshContent shows it only while pushes are disabled, and it sits
        // centred over the QR image inside qrContainer.
        pausedNoticeText = createText(activity, "已暂停接收推送", 22, Theme.colorIcon, FontWeight.MED, 16);
        pausedNoticeText.setGravity(Gravity.CENTER);
        pausedNoticeText.setBackground(Theme.createRoundedDrawable(Theme.colorAccent, 18, 0));
        pausedNoticeText.setPadding(dpToPx(24), dpToPx(14), dpToPx(24), dpToPx(14));
        pausedNoticeText.setVisibility(View.GONE);

        // 等待动效：用 PulseDotView + "等待手机扫码"
        statusDot = new PulseDotView(activity);
        statusLabel = createText(activity, "等待手机扫码连接…", 20, Theme.colorOutline, FontWeight.MED, 16);
        statusLabel.setEllipsize(null);

        // 推送目标行（已配对时显示"扫码推送到「客厅电视」"）
        targetText = createText(activity, "", 21, Theme.colorAccent, FontWeight.MED, 16);
        targetText.setGravity(Gravity.CENTER);

        addressText = createText(activity, "", 19, Theme.colorDivider, null, 24);
        if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(addressText);
        addressText.setGravity(Gravity.CENTER);

        // 左侧可滚动卡片
        LinearLayout cardContent = verticalLayoutAuto(activity, null, 3);
        cardContent.setClipChildren(false);
        cardContent.setClipToPadding(false);
        setPaddingScaled(80, cardContent, dpToPx(12), dpToPx(12), dpToPx(20));

        // Title
        TextView cardTitle = createText(activity, "用手机给电视装应用", 52, Theme.colorAccent, FontWeight.LIGHT, 16);
        cardContent.addView(cardTitle);

        // 步骤说明
        List<String> stepsList = CollectionsKt.listOf(
                "手机扫右侧二维码，或在电脑打开推送网址",
                "选应用库、输口令或直接上传 .apk 安装包",
                "在电视上按确认，安装立即静默开始"
        );
        LinearLayout stepsColumn = verticalLayoutAuto(activity, 12, 2);
        // The counter is incremented before it is shown, so the three rows are numbered 1, 2 and
        // 3.
        int stepNum = 0;
        for (String stepText : stepsList) {
            stepNum++;
            LinearLayout row = horizontalLayoutAuto(activity, 16, 2);
            TextView numberView = createText(activity, String.valueOf(stepNum), 17,
                    Theme.colorOutline, FontWeight.MED, 16);
            numberView.setGravity(Gravity.CENTER);
            numberView.setBackground(Theme.createCircleDrawable(Theme.colorOverlayLow));
            row.addView(numberView, linearParams(dpToPx(34), dpToPx(34), 4));
            TextView bodyView = createText(activity, stepText, 22, Theme.colorOutline, null, 24);
            row.addView(bodyView);
            stepsColumn.addView(row);
        }
        LinearLayout.LayoutParams stepsLp = linearParams(0, 0, 7);
        stepsLp.topMargin = dpToPx(24);
        cardContent.addView(stepsColumn, stepsLp);

        // 推送码大字
        LinearLayout codeColumn = verticalLayoutAuto(activity, null, 3);
        // The code text gets a fixed 760dp width rather than wrap_content, so the column keeps its
        // size whether the placeholder or a real code is shown.
        codeColumn.addView(pushCodeText, linearParams(dpToPx(760), ViewGroup.LayoutParams.WRAP_CONTENT, 4));
        LinearLayout.LayoutParams underlineLp = linearParams(dpToPx(500), dpToPx(6), 4);
        underlineLp.topMargin = dpToPx(10);
        codeColumn.addView(codeUnderline, underlineLp);
        LinearLayout.LayoutParams codeColumnLp = linearParams(0, 0, 7);
        codeColumnLp.topMargin = dpToPx(36);
        cardContent.addView(codeColumn, codeColumnLp);

        // ===== 操作按钮行：刷新推送码 / 接收开关 / 切换电视名 =====
        {
            // 刷新推送码
            refreshButton = createText(activity, "刷新推送码", 21, Theme.colorAccent, FontWeight.MED, 16);
            refreshButton.setPadding(dpToPx(22), dpToPx(12), dpToPx(22), dpToPx(12));
            applyFocusStyle(refreshButton,
                    createDefaultSpec(999, 1.05f, Theme.colorOverlayLow, null, 24));
            // The refresh and rename buttons share MainButtonListener and differ only in the
            // integer passed; the receive toggle uses ActionClickListener, which is given this
            // panel.
            refreshButton.setOnClickListener(new MainButtonListener(activity, 2));

            // 接收开关（"接收中 · 点击暂停" / "已暂停 · 点击开启"）
            LinearLayout receiveToggleRow = horizontalLayoutAuto(activity, null, 3);
            setPaddingScaled(12, receiveToggleRow, dpToPx(22), dpToPx(12), dpToPx(22));
            // toggleLabel sits inside the toggle row, so the text refreshContent writes into it
            // serves as the toggle button's label.
            receiveToggleRow.addView(toggleLabel);
            applyFocusStyle(receiveToggleRow,
                    createDefaultSpec(999, 1.05f, Theme.colorOverlayLow, null, 24));
            // The focus style and click listener are set on the whole row, not on toggleLabel, so
            // the padded row is the focusable target.
            receiveToggleRow.setOnClickListener(new ActionClickListener(activity, this, 8));

            // 切换电视名
            TextView switchTvBtn = createText(activity, "切换电视名", 21, Theme.colorAccent, FontWeight.MED, 16);
            switchTvBtn.setPadding(dpToPx(22), dpToPx(12), dpToPx(22), dpToPx(12));
            applyFocusStyle(switchTvBtn,
                    createDefaultSpec(999, 1.05f, Theme.colorOverlayLow, null, 24));
            switchTvBtn.setOnClickListener(new MainButtonListener(activity, 3));

            LinearLayout.LayoutParams hintParams = linearParams(0, 0, 7);
            hintParams.topMargin = dpToPx(16);
            // 推送码说明显示在推送码数字下方
            cardContent.addView(hintText, hintParams);

            LinearLayout.LayoutParams buttonRowParams = linearParams(0, 0, 7);
            buttonRowParams.topMargin = dpToPx(4);
            LinearLayout buttonWrap = horizontalLayoutAuto(activity, 14, 2);
            buttonWrap.setClipChildren(false);
            buttonWrap.setClipToPadding(false);
            setPaddingScaled(10, buttonWrap, 0, dpToPx(10), dpToPx(16));
            buttonWrap.addView(refreshButton);
            buttonWrap.addView(receiveToggleRow);
            buttonWrap.addView(switchTvBtn);
            cardContent.addView(buttonWrap, buttonRowParams);
        }

        // 信任设备区 / 拉黑设备区 / 待接收区
        LinearLayout.LayoutParams trustedBlockLp = linearParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 4);
        trustedBlockLp.topMargin = dpToPx(22);
        cardContent.addView(trustedContainer, trustedBlockLp);

        LinearLayout.LayoutParams blockedBlockLp = linearParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 4);
        blockedBlockLp.topMargin = dpToPx(18);
        cardContent.addView(blockedContainer, blockedBlockLp);

        LinearLayout.LayoutParams pendingBlockLp = linearParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 4);
        pendingBlockLp.topMargin = dpToPx(20);
        cardContent.addView(pendingContainer, pendingBlockLp);

        // Everything in cardContent scrolls as one unit, so long trusted, blocked or pending lists
        // extend the scroll range instead of overflowing the panel.
        VerticalSnapScrollView scrollView = new VerticalSnapScrollView(activity, 28, 64);
        scrollView.addView(cardContent);

        addPositionedView(rootLayout, scrollView, 148, 196, dpToPx(1000), dpToPx(830));

        // 右侧 QR 卡片（圆角）

        // QR 图片与暂停提示叠放在同一容器里
        FrameLayout qrContainer = new FrameLayout(activity);
        // The image is a fixed 340dp square; pausedNoticeText is added after it, so the notice is
        // drawn on top when it is visible.
        qrContainer.addView(qrImage, new FrameLayout.LayoutParams(dpToPx(340), dpToPx(340), Gravity.CENTER));
        qrContainer.addView(pausedNoticeText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // 等待动效：pulse dot + 等待文字
        LinearLayout waitRow = horizontalLayoutAuto(activity, 10, 2);
        waitRow.setGravity(Gravity.CENTER);
        waitRow.setBackground(Theme.createRoundedDrawable(Theme.colorPrimary, 999, 0));
        setPaddingScaled(9, waitRow, dpToPx(18), dpToPx(9), dpToPx(20));
        waitRow.addView(statusDot, linearParams(dpToPx(16), dpToPx(16), 4));
        waitRow.addView(statusLabel);

        // Card order from top to bottom: network hint, QR stack, waiting row, target TV line, then
        // the host address.
        LinearLayout qrCard = verticalLayout(activity, 16, 1);
        qrCard.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 36, 0));
        setPaddingScaled(32, qrCard, dpToPx(40), dpToPx(32), dpToPx(40));
        qrCard.addView(networkHintText, linearParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 4));
        qrCard.addView(qrContainer, linearParams(dpToPx(340), dpToPx(340), 4));
        LinearLayout.LayoutParams waitRowLp = linearParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 4);
        waitRowLp.topMargin = dpToPx(4);
        qrCard.addView(waitRow, waitRowLp);
        // 推送目标（"扫码推送到「客厅电视」"）
        qrCard.addView(targetText, linearParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 4));
        qrCard.addView(addressText, linearParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 4));

        addPositionedViewAuto(rootLayout, qrCard, 1240, 212, dpToPx(520), 16);
    }

    @Override
    public final FrameLayout getRoot() { return rootLayout; }

    @Override
    public final View getFocusTarget() {
        // The refresh button, the first button in the action row, is the view this panel reports
        // as its focus target.
        return refreshButton;
    }

    @Override
    public final void onShown() {
        MainActivity activity = this.activity;
        // With no push code yet, control goes to MainActivity.registerDevice with 3; only when a
        // code exists is the panel redrawn through refreshContent.
        if (activity.pushCode == null) {
            MainActivity.registerDevice(activity, null,3);
        } else refreshContent();
    }

    /**
     * Redraws the whole panel in a fixed order: toggle state, code and QR card, status indicator,
     * trusted devices, blocked devices, and finally the pending list.
     */
    public final void refreshContent() {
        boolean enabled = isPushEnabled();
        toggleLabel.setText(enabled ? "接收中 · 点击暂停" : "已暂停 · 点击开启");
        toggleLabel.setTextColor(enabled ? Theme.colorSuccess : Theme.colorWarning);
        // While disabled, the QR image fades to 20% opacity and the paused notice is shown over
        // it; enabling reverses both.
        qrImage.setAlpha(enabled ? 1f : 0.2f);
        pausedNoticeText.setVisibility(enabled ? View.GONE : View.VISIBLE);

        MainActivity activity = this.activity;
        // A null pushCode means there is no push code yet, so every code-dependent view is
        // reset: the dash placeholder returns, the QR image is cleared, and the target and address
        // lines are emptied.
        if (activity.pushCode == null) {
            pushCodeText.setText("— — —");
            // connected is compared with Boolean.FALSE, so only a definite false shows the
            // unreachable-server message; both null and true show the fetching message.
            hintText.setText(Intrinsics.areEqual(activity.connected, Boolean.FALSE)
                    ? LayoutUtils.concat3("连不上服务器 ", serverUrl(), "，请检查网络")
                    : "正在获取推送码…");
            networkHintText.setText("等待连接服务器");
            networkHintText.setBackground(Theme.createRoundedDrawable(Theme.colorOverlayLow, 999, 0));
            networkHintText.setTextColor(Theme.colorOutline);
            qrImage.setImageDrawable(null);
            targetText.setText("");
            addressText.setText("");
        } else {
            String code = activity.pushCode;
            // Splits the code after its third character, so "123456" is shown as "123 456"; the
            // code must be at least three characters long, or substring throws.
            pushCodeText.setText(code.substring(0, 3) + " " + code.substring(3));
            // Sizes the underline to the measured pixel width of the text just set, spaces
            // included. requestLayout is needed because changing the params object in place does
            // not trigger a new layout on its own.
            codeUnderline.getLayoutParams().width = (int) pushCodeText.getPaint().measureText(pushCodeText.getText().toString());
            codeUnderline.requestLayout();
            // Whole days until pushExpiresAt, using integer division that truncates toward zero; a
            // past time is clamped to 0. One is then added for display, so 1.5 days left shows "2"
            // and an expired code shows "1".
            long daysLeft = (activity.pushExpiresAt - System.currentTimeMillis()) / 86400000L;
            long daysDisplay = daysLeft < 0 ? 0 : daysLeft;
            hintText.setText("推送码 · " + (daysDisplay + 1) + " 天后自动更换 · 每次需在电视上确认");
            // A null pushUrl becomes "", which fails every prefix test below, so the card
            // shows the remote hint and an empty address.
            String base = activity.pushUrl != null ? activity.pushUrl : "";
            String lanHost = removePrefix(removePrefix(base, "http://"), "https://");
            // The LAN decision is made by text prefix alone: any host starting with 192.168., 10.,
            // 172. or 127. counts as local and gets the same-Wi-Fi hint with the scrim background.
            boolean isLan = startsWith(lanHost, "192.168.", false) || startsWith(lanHost, "10.", false)
                    || startsWith(lanHost, "172.", false) || startsWith(lanHost, "127.", false);
            networkHintText.setText(isLan ? "局域网推送 · 请连接同一 Wi-Fi" : "支持异地远程推送 · 家人随时帮装");
            networkHintText.setBackground(Theme.createRoundedDrawable(isLan ? Theme.colorScrim : 0, 999, 0));
            networkHintText.setTextColor(isLan ? Theme.colorAccent : Theme.colorSuccess);
            addressText.setText(lanHost);
            targetText.setText("扫码推送到「" + tvName() + "」");
            // Hands the base address to a background DispatchTask, with ResultHandler receiving
            // the result; this branch never sets the QR image itself.
            Dispatcher.runAsync(new DispatchTask(this, base, 9), new ResultHandler(6, this));
        }
        updateStatusIndicator();

        // 信任设备区 + 拉黑列表区（移除所有，重新渲染）
        trustedContainer.removeAllViews();
        // trustedDevices is treated as a raw List of JSONObject; the count is shown against a fixed
        // 3, for example "信任的设备 2 / 3".
        String trustTitle = "信任的设备 " + activity.trustedDevices.size() + " / 3";
        trustedContainer.addView(createText(activity, trustTitle, 22, Theme.colorAccent, FontWeight.MED, 16));
        // With no trusted devices, the title stays visible and a one-line instruction replaces the
        // pill row.
        if (activity.trustedDevices.isEmpty()) {
            trustedContainer.addView(createText(activity, "在推送确认弹窗勾选「信任此设备」即可免确认直接安装",
                    20, Theme.colorDivider, null, 24));
        } else {
            LinearLayout labelRow = horizontalLayoutAuto(activity, 12, 2);
            labelRow.setClipChildren(false);
            labelRow.setClipToPadding(false);
            setPaddingScaled(8, labelRow, 0, dpToPx(4), dpToPx(16));
            for (JSONObject deviceJson : activity.trustedDevices) {
                String deviceId = deviceJson.optString("deviceId");
                String deviceName = deviceJson.optString("name");
                // A device whose id equals pendingRemoval is drawn in the warning color with a
                // press-again prompt; every other device shows a check mark and its name.
                String tagText = Intrinsics.areEqual(pendingRemoval, deviceId)
                        ? LayoutUtils.concat3("再按一次移除「", deviceName, "」")
                        : "✓ " + deviceName;
                int tagColor = Intrinsics.areEqual(pendingRemoval, deviceId) ? Theme.colorWarning : Theme.colorAccent;
                TextView tag = createText(activity, tagText, 21, tagColor, FontWeight.MED, 16);
                LinearLayout pill = horizontalLayoutAuto(activity, null, 3);
                setPaddingScaled(11, pill, dpToPx(20), dpToPx(11), dpToPx(20));
                pill.addView(tag);
                // The same device id, label view and name go to both the focus callback and the
                // click listener; blocked pills below use the same two classes with 1 in place of
                // 0.
                applyFocusStyle(pill, createDefaultSpec(16, 1.05f, 0,
                        new ResultCallback(this, deviceId, tag, deviceName, 0), 12));
                pill.setOnClickListener(new app.mirolin.ui2.ActionClickListener(this, deviceId, tag, deviceName, 0));
                labelRow.addView(pill);
            }
            trustedContainer.addView(labelRow);
        }

        blockedContainer.removeAllViews();
        // With an empty blocked list nothing is added, so after removeAllViews the whole section,
        // title included, disappears.
        if (!activity.blockedDevices.isEmpty()) {
            blockedContainer.addView(createText(activity, "已拉黑的设备 " + activity.blockedDevices.size() + "（点击可解除）",
                    21, Theme.colorOutline, FontWeight.MED, 16));
            LinearLayout pillsWrap = horizontalLayoutAuto(activity, 12, 2);
            pillsWrap.setClipChildren(false);
            pillsWrap.setClipToPadding(false);
            setPaddingScaled(8, pillsWrap, 0, dpToPx(4), dpToPx(16));
            for (JSONObject deviceJson : activity.blockedDevices) {
                String deviceId = deviceJson.optString("deviceId");
                // Unlike trusted devices, a missing name falls back to a fixed label instead of an
                // empty string.
                String deviceName = deviceJson.optString("name", "已拉黑设备");
                // A device whose id equals pendingUnblock shows only the press-again prompt,
                // without its name.
                String blockText = Intrinsics.areEqual(pendingUnblock, deviceId)
                        ? "再按一次解除拉黑" : "⊘ " + deviceName;
                TextView blockLabel = createText(activity, blockText, 20, Theme.colorWarning, FontWeight.MED, 16);
                LinearLayout pill = horizontalLayoutAuto(activity, null, 3);
                setPaddingScaled(10, pill, dpToPx(18), dpToPx(10), dpToPx(18));
                pill.addView(blockLabel);
                applyFocusStyle(pill, createDefaultSpec(16, 1.05f, Theme.colorRipple,
                        new ResultCallback(this, deviceId, blockLabel, deviceName, 1), 8));
                pill.setOnClickListener(new app.mirolin.ui2.ActionClickListener(this, deviceId, blockLabel, deviceName, 1));
                pillsWrap.addView(pill);
            }
            blockedContainer.addView(pillsWrap);
        }

        // Runs last, so the pending list is rebuilt after the device sections on every full
        // refresh.
        refreshPendingList();
    }

    /**
     * 刷新 pendingContainer：手机推送过来、等待在电视上"接收并安装"或"拒绝"的列表。
     */
    public final void refreshPendingList() {
        // Clears the container before anything else, so an empty pushedItems leaves the section
        // with no title and no rows.
        pendingContainer.removeAllViews();
        MainActivity activity = this.activity;
        // updateTabDots runs before the early return, so it runs even when there is nothing
        // pending.
        activity.updateTabDots();
        ArrayList<JSONObject> list = activity.pushedItems;
        if (list.isEmpty()) return;
        pendingContainer.addView(createText(activity, "待接收 " + activity.pushedItems.size(), 22, Theme.colorAccent, FontWeight.MED, 16));
        // Items are drawn in the reverse of pushedItems order while the list itself is iterated
        // through a separate reversed list.
        for (JSONObject item : CollectionsKt.reversed(list)) {
            JSONObject app = item.optJSONObject("app");
            // A missing "app" or "from" object leaves that name as an empty string, so a row can
            // read "「」推送的 " with no names.
            String appName = app != null && app.optString("name") != null ? app.optString("name") : "";
            JSONObject from = item.optJSONObject("from");
            String fromName = from != null && from.optString("name") != null ? from.optString("name") : "";
            // installLabel holds the install label and rejectLabel holds the reject label; each
            // becomes the only child of its own button below.
            TextView installLabel = createText(activity, "接收并安装", 21, Theme.colorAccent, FontWeight.BOLD, 16);
            TextView rejectLabel = createText(activity, "拒绝", 21, Theme.colorAccent, FontWeight.MED, 16);
            LinearLayout row = horizontalLayoutAuto(activity, 14, 2);
            row.setClipChildren(false);
            row.setClipToPadding(false);
            row.setBackground(Theme.createRoundedDrawable(Theme.colorOnPrimary, 24, 1));
            row.setPadding(dpToPx(24), dpToPx(16), dpToPx(16), dpToPx(16));
            // The description takes width 0 with weight 1, so it fills the leftover row width and
            // pushes both buttons to the right edge.
            row.addView(createText(activity, "「" + fromName + "」推送的 " + appName, 23, Theme.colorAccent, FontWeight.MED, 16),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            LinearLayout installButton = horizontalLayoutAuto(activity, null, 3);
            setPaddingScaled(11, installButton, dpToPx(22), dpToPx(11), dpToPx(22));
            installButton.addView(installLabel);
            applyFocusStyle(installButton, createPrimaryButtonSpec(999, 1.07f));
            // Both buttons receive the same item object, distinguished only by 0 for install and 1
            // for reject.
            installButton.setOnClickListener(new ItemClickListener(this, item, 0));
            row.addView(installButton);
            LinearLayout rejectButton = horizontalLayoutAuto(activity, null, 3);
            setPaddingScaled(11, rejectButton, dpToPx(22), dpToPx(11), dpToPx(22));
            rejectButton.addView(rejectLabel);
            applyFocusStyle(rejectButton, createTintedSpec(999, Theme.colorOverlayLow, 1.06f,
                    new ToggleTextCallback(rejectLabel, Theme.colorIcon, Theme.colorAccent, 1)));
            rejectButton.setOnClickListener(new ItemClickListener(this, item, 1));
            row.addView(rejectButton);
            pendingContainer.addView(row, linearParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 4));
        }
    }

    /**
     * Chooses the first state that applies: paused, then server disconnected, then a phone check
     * within the last 45 seconds, then waiting. The dot's second argument is false for the two
     * stopped states and true for the two live ones.
     */
    public final void updateStatusIndicator() {
        boolean enabled = isPushEnabled();
        TextView label = statusLabel;
        PulseDotView dot = statusDot;
        if (!enabled) {
            dot.setColorAndActive(Theme.colorDivider, false);
            label.setText("已暂停接收远程推送");
            label.setTextColor(Theme.colorDivider);
            return;
        }
        MainActivity activity = this.activity;
        // As in refreshContent, only an explicit false counts as disconnected; a null connected
        // value falls through to the time check.
        if (Intrinsics.areEqual(activity.connected, Boolean.FALSE)) {
            dot.setColorAndActive(Theme.colorWarning, false);
            label.setText("服务器未连接");
            label.setTextColor(Theme.colorWarning);
            return;
        }
        // Example: if phoneConnectedAt was 30,000 ms ago, 30,000 < 45,000 and the connected message
        // shows; at 45,000 ms or more the waiting message returns.
        long elapsed = System.currentTimeMillis() - activity.phoneConnectedAt;
        if (elapsed < 45000L) {
            dot.setColorAndActive(Theme.colorSuccess, true);
            label.setText("手机已连接，正在挑选应用…");
            label.setTextColor(Theme.colorSuccess);
        } else {
            dot.setColorAndActive(0xFFF5B22B, true);
            label.setText("等待手机扫码连接…");
            label.setTextColor(Theme.colorOutline);
        }
    }

    /**
     * Built once in the constructor and returned by getRoot.
     */
    public final FrameLayout rootLayout;
    public final TextView pushCodeText;
    /**
     * Its layout width is rewritten by refreshContent whenever a push code is shown.
     */
    public final View codeUnderline;
    public final TextView hintText;
    /**
     * The label of the receive toggle row; it shows the enabled or paused wording.
     */
    public final TextView toggleLabel;
    public final LinearLayout trustedContainer;
    public final LinearLayout blockedContainer;
    public final LinearLayout pendingContainer;
    public final TextView networkHintText;
    public final ImageView qrImage;
    public final TextView pausedNoticeText;
    public final PulseDotView statusDot;
    public final TextView statusLabel;
    public final TextView targetText;
    public final TextView addressText;
    public final TextView refreshButton;
    /**
     * Compared with each blocked device's id during rendering to choose the press-again label.
     */
    public String pendingUnblock;
    /**
     * Compared with each trusted device's id during rendering to show the warning-colored removal
     * prompt.
     */
    public String pendingRemoval;
    public MainThreadTask statusResetTask;
    public static final List ROOM_NAMES = CollectionsKt.listOf("客厅电视", "卧室电视", "书房电视", "爸妈家电视", "影音室电视");
}
