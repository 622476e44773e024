/*
 * Builds a TV search screen with an on-screen letter keyboard on the left and a scrolling result
 * column on the right, driven by the D-pad and hardware keys. Typed letters collect in lower case
 * in input, at most 12 of them; each edit refreshes the keys through updateKeyState and restarts a
 * 160 ms debounce whose expiry runs performSearch. performSearch tags each request with an
 * incremented searchSeq and hands the reply to AppCardBinder, while an empty input shows the
 * popular groups instead. Choosing an entry calls submitQuery, which stores the typed input as a
 * recent query and fetches details that SearchResultCallback opens as an overlay. onDismiss
 * rebuilds the recent-query chips and requests popular groups while none are held.
 */
package app.mirolin.ui2;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolin.MainActivity;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.adb.RemoteTask;
import app.mirolin.ui.ActionClickListener;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.DispatchTask;
import app.mirolin.ui.KeyPanel;
import app.mirolin.ui.LayoutUtils;
import app.mirolin.ui.PreflightTask;
import app.network.Dispatcher;
import app.network.MainThreadTask;
import app.network.Prefs;
import app.network.ViewStyles;
import ui.FontWeight;
import ui.LoadingDotsView;
import ui.SdkVersion;
import ui.Theme;
import ui.TileSpecs;
import ui.VerticalSnapScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class SearchPanel extends KeyPanel {
    /**
     * Incremented before every remote search; the new value goes to AppCardBinder together with
     * the query string.
     */
    public int searchSeq;
    /**
     * Handle of the posted debounce timer. scheduleSearch cancels it before posting a new one, so
     * only the last edit within 160 ms leads to a search.
     */
    public MainThreadTask pendingTimer;
    public final FrameLayout rootLayout;
    /**
     * The typed text, kept in lower case and capped at 12 characters by appendLetter. inputText
     * shows it upper-cased.
     */
    public final StringBuilder input;
    public final TextView inputText;
    public final TextView hintText;
    /**
     * Maps each letter to its key view, in A to Z insertion order. It holds only the 26 letter
     * keys, not the delete and clear keys.
     */
    public final LinkedHashMap keyViews;
    /**
     * One list of key views per keyboard row, in layout order. onKey compares focus against each
     * row's first and last entry to wrap around or to jump to the results.
     */
    public final ArrayList keyRows;
    public final LinearLayout recentContainer;
    public final TextView titleText;
    public final TextView subtitleText;
    public final LinearLayout resultContainer;
    public final VerticalSnapScrollView resultScroll;
    /**
     * The focusable entries now in the result column, in order. The list is cleared whenever the
     * column is rebuilt, and its first entry is where DPAD_RIGHT from a row end goes.
     */
    public final ArrayList resultViews;
    /**
     * Popular entries as JSON objects, at most six once loaded. It starts empty, which makes
     * renderGroups show the hint text and makes onDismiss request the entries.
     */
    public List groups;
    /**
     * The upper-case letter of the most recently typed key. It decides which key is highlighted
     * and where focus returns, and it starts at A.
     */
    public String lastLetter;

    public SearchPanel(MainActivity mainActivity) {
        super(mainActivity);
        // All views are created here once; later methods only replace the children of
        // resultContainer and recentContainer.
        Intrinsics.checkNotNullParameter(mainActivity, "a");
        FrameLayout frameLayout = new FrameLayout(mainActivity);
        frameLayout.setClipChildren(false);
        this.rootLayout = frameLayout;
        this.input = new StringBuilder();
        float density = Theme.density;
        TextView createStyledText = AppUtils.createStyledText(mainActivity, "", 44, Theme.colorAccent, FontWeight.MED, 0.08f);
        this.inputText = createStyledText;
        TextView createText = AppUtils.createText(mainActivity, "拼音首字母或全拼", 32, Theme.colorDivider, FontWeight.REG, 16);
        this.hintText = createText;
        this.keyViews = new LinkedHashMap();
        this.keyRows = new ArrayList();
        LinearLayout horizontalLayoutAuto = AppUtils.horizontalLayoutAuto(mainActivity, 12, 2);
        horizontalLayoutAuto.setClipChildren(false);
        horizontalLayoutAuto.setClipToPadding(false);
        this.recentContainer = horizontalLayoutAuto;
        TextView createText2 = AppUtils.createText(mainActivity, "", 44, Theme.colorAccent, FontWeight.LIGHT, 16);
        this.titleText = createText2;
        TextView createText3 = AppUtils.createText(mainActivity, "", 21, Theme.colorDivider, null, 24);
        if (SdkVersion.supportsLollipop) {
            ViewStyles.enableTabularNumbers(createText3);
        }
        this.subtitleText = createText3;
        LinearLayout verticalLayoutAuto = AppUtils.verticalLayoutAuto(mainActivity, 18, 2);
        verticalLayoutAuto.setClipChildren(false);
        verticalLayoutAuto.setClipToPadding(false);
        LayoutUtils.setPaddingScaled(40, verticalLayoutAuto, AppUtils.dpToPx(12), AppUtils.dpToPx(12), AppUtils.dpToPx(16));
        this.resultContainer = verticalLayoutAuto;
        VerticalSnapScrollView verticalSnapScrollView = new VerticalSnapScrollView(mainActivity, 36, 64);
        verticalSnapScrollView.addView(verticalLayoutAuto);
        this.resultScroll = verticalSnapScrollView;
        this.resultViews = new ArrayList();
        this.groups = CollectionsKt.emptyList();
        this.lastLetter = "A";
        LinearLayout verticalLayoutAuto2 = AppUtils.verticalLayoutAuto(mainActivity, 22, 2);
        verticalLayoutAuto2.setBackground(Theme.createRoundedDrawable(16777215, 44, 1));
        LayoutUtils.setPaddingScaled(30, verticalLayoutAuto2, AppUtils.dpToPx(32), AppUtils.dpToPx(32), AppUtils.dpToPx(32));
        verticalLayoutAuto2.setClipChildren(false);
        verticalLayoutAuto2.setClipToPadding(false);
        float dpToFloatPx = Theme.dpToFloatPx(4);
        if (SdkVersion.supportsLollipop) {
            verticalLayoutAuto2.setElevation(dpToFloatPx);
        }
        // Blinking caret next to the typed letters
        View view = new View(mainActivity);
        view.setBackground(Theme.createRoundedDrawable(-675285, 2, 0));
        // The keyframes 1, 1, 0, 0 spread over 1050 ms keep the caret fully visible for about 350
        // ms, fade it over the next 350 ms, and keep it hidden for the last 350 ms. A repeat count
        // of -1 (INFINITE) loops this for as long as the animator runs.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 1.0f, 0.0f, 0.0f);
        ofFloat.setDuration(1050L);
        ofFloat.setRepeatCount(-1);
        ofFloat.start();
        LinearLayout horizontalLayoutAuto2 = AppUtils.horizontalLayoutAuto(mainActivity, 16, 2);
        horizontalLayoutAuto2.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 24, 0));
        horizontalLayoutAuto2.setPadding(AppUtils.dpToPx(24), 0, AppUtils.dpToPx(24), 0);
        horizontalLayoutAuto2.addView(AppUtils.createText(mainActivity, "⌕", 34, Theme.colorDivider, null, 24));
        // The input text and the hint share one FrameLayout, both vertically centred (gravity 16),
        // so the hint sits exactly where the text will appear. updateKeyState hides the hint once
        // input is non-empty.
        FrameLayout frameLayout2 = new FrameLayout(mainActivity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2, 16);
        frameLayout2.addView(createStyledText, layoutParams);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2, 16);
        frameLayout2.addView(createText, layoutParams2);
        horizontalLayoutAuto2.addView(frameLayout2);
        horizontalLayoutAuto2.addView(view, AppUtils.linearParams(AppUtils.dpToPx(4), AppUtils.dpToPx(46), 4));
        verticalLayoutAuto2.addView(horizontalLayoutAuto2, AppUtils.linearParams(-1, AppUtils.dpToPx(90), 4));
        verticalLayoutAuto2.addView(AppUtils.createText(mainActivity, "首字母或全拼，例如 ystjg、yunshiting；分类如 ys、tp", 20, Theme.colorDivider, null, 24));
        LinearLayout horizontalLayoutAuto3 = AppUtils.horizontalLayoutAuto(mainActivity, 11, 2);
        horizontalLayoutAuto3.setClipChildren(false);
        ArrayList arrayList = new ArrayList();
        LinearLayout verticalLayoutAuto3 = AppUtils.verticalLayoutAuto(mainActivity, 11, 2);
        verticalLayoutAuto3.setClipChildren(false);
        // Letter keys, six per row
        for (int i = 0; i < 26; i++) {
            final String valueOf = String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i));
            // Each key's click dispatches its own letter. The same view is registered in keyViews
            // for highlighting and in the current row list for D-pad wrapping.
            TextView createKey = createKey(valueOf, new DispatchTask(this, valueOf, 10));
            this.keyViews.put(valueOf, createKey);
            arrayList.add(createKey);
            horizontalLayoutAuto3.addView(createKey, new LinearLayout.LayoutParams(0, AppUtils.dpToPx(70), 1.0f));
            // Each full row of six is committed and a fresh row started. 26 letters make four full
            // rows and leave Y and Z in a fifth row, which then also receives the delete and clear
            // keys.
            if (horizontalLayoutAuto3.getChildCount() == 6) {
                verticalLayoutAuto3.addView(horizontalLayoutAuto3, AppUtils.linearParams(-1, -2, 4));
                this.keyRows.add(arrayList);
                horizontalLayoutAuto3 = AppUtils.horizontalLayoutAuto(mainActivity, 11, 2);
                horizontalLayoutAuto3.setClipChildren(false);
                arrayList = new ArrayList();
            }
        }
        ActionCallback actionCallback = new ActionCallback(this, 0);
        TextView createKey2 = createKey("删除", actionCallback);
        ActionCallback actionCallback2 = new ActionCallback(this, 1);
        TextView createKey3 = createKey("清空", actionCallback2);
        arrayList.add(createKey2);
        arrayList.add(createKey3);
        // Delete and clear each get weight 2. With Y and Z at weight 1, the last row totals 6, so
        // its keys line up with the rows above.
        horizontalLayoutAuto3.addView(createKey2, new LinearLayout.LayoutParams(0, AppUtils.dpToPx(70), 2.0f));
        horizontalLayoutAuto3.addView(createKey3, new LinearLayout.LayoutParams(0, AppUtils.dpToPx(70), 2.0f));
        verticalLayoutAuto3.addView(horizontalLayoutAuto3, AppUtils.linearParams(-1, -2, 4));
        // The last row list therefore holds Y, Z, delete and clear, which makes clear the row end
        // that DPAD_RIGHT checks.
        this.keyRows.add(arrayList);
        verticalLayoutAuto2.addView(verticalLayoutAuto3, AppUtils.linearParams(-1, -2, 4));
        verticalLayoutAuto2.addView(this.recentContainer, AppUtils.linearParams(-1, -2, 4));
        AppUtils.addPositionedViewAuto(this.rootLayout, verticalLayoutAuto2, 128, 200, AppUtils.dpToPx(646), 16);
        LinearLayout verticalLayoutAuto4 = AppUtils.verticalLayoutAuto(mainActivity, null, 3);
        verticalLayoutAuto4.setClipChildren(false);
        verticalLayoutAuto4.setClipToPadding(false);
        LinearLayout horizontalLayoutAuto4 = AppUtils.horizontalLayoutAuto(mainActivity, 20, 2);
        horizontalLayoutAuto4.setGravity(80);
        horizontalLayoutAuto4.setPadding(AppUtils.dpToPx(12), 0, AppUtils.dpToPx(16), 0);
        horizontalLayoutAuto4.addView(createText2);
        horizontalLayoutAuto4.addView(createText3);
        verticalLayoutAuto4.addView(horizontalLayoutAuto4);
        LinearLayout.LayoutParams linearParams = AppUtils.linearParams(-1, AppUtils.dpToPx(690), 4);
        linearParams.topMargin = AppUtils.dpToPx(20);
        verticalLayoutAuto4.addView(verticalSnapScrollView, linearParams);
        AppUtils.addPositionedViewAuto(this.rootLayout, verticalLayoutAuto4, 860, 200, AppUtils.dpToPx(900), 16);
        LinearLayout buildInfoRows = AppUtils.buildInfoRows(mainActivity, new Pair("← →", "键盘与结果切换"), new Pair("返回", "删除字母"));
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(-2, -2, 80);
        layoutParams3.leftMargin = AppUtils.dpToPx(160);
        layoutParams3.bottomMargin = AppUtils.dpToPx(56);
        frameLayout.addView(buildInfoRows, layoutParams3);
        // Sets the starting state: hint shown, no key highlighted, and the placeholder text in the
        // result column, since groups is still empty.
        updateKeyState();
        renderGroups();
    }

    @Override
    public final FrameLayout createLayout() {
        return this.rootLayout;
    }

    /**
     * Back first moves focus out of the result list and back to the keyboard; otherwise it deletes
     * one letter. Only with focus outside the results and an empty input is Back left unconsumed.
     */
    @Override
    public final boolean consumesBack() {
        Object obj = this.activity.getCurrentFocus();
        boolean z = false;
        // Is the focus inside the result list?
        while (true) {
            if (!(obj instanceof View)) {
                break;
            }
            if (obj == this.resultScroll) {
                z = true;
                break;
            }
            // Walks up the parent chain. The loop ends at the root, whose parent is not a View.
            obj = ((View) obj).getParent();
        }
        if (z) {
            View view = getFocusTarget();
            if (view != null) {
                view.requestFocus();
            }
            return true;
        }
        if (this.input.length() > 0) {
            deleteLast();
            return true;
        }
        return false;
    }

    /**
     * Handles D-pad wrapping, moving between the keyboard and the results, and hardware letter and
     * delete keys. Returning false marks the key as not handled here.
     */
    @Override
    public final boolean onKey(int i, KeyEvent keyEvent) {
        View view = this.activity.getCurrentFocus();
        // DPAD_LEFT from the result list returns to the keyboard
        if (i == 21) {
            for (Object obj = view; obj instanceof View; obj = ((View) obj).getParent()) {
                if (obj == this.resultScroll) {
                    View view2 = getFocusTarget();
                    if (view2 != null) {
                        view2.requestFocus();
                    }
                    return true;
                }
            }
        }
        ArrayList keyRows = this.keyRows;
        // DPAD_RIGHT on the last key of a row jumps to the results, or wraps to the row's first key
        if (i == 22) {
            for (List row : (ArrayList<List>) keyRows) {
                // An identity comparison against each row's last view; in the delete and clear
                // row, that view is clear.
                if (view == CollectionsKt.last(row)) {
                    View firstResult = (View) CollectionsKt.firstOrNull(this.resultViews);
                    // A first result that is hidden or not focusable is ignored, so focus wraps to
                    // the row's first key instead. This also happens while the loading row is
                    // shown, because resultViews is empty then.
                    if (firstResult == null || !firstResult.isShown() || !firstResult.isFocusable()) {
                        firstResult = null;
                    }
                    if (firstResult != null) {
                        firstResult.requestFocus();
                        return true;
                    }
                    ((TextView) CollectionsKt.first(row)).requestFocus();
                    return true;
                }
            }
        }
        // DPAD_LEFT on the first key of a row wraps to its last key
        if (i == 21) {
            // This check is reached only with focus outside the result list, because the first
            // DPAD_LEFT check has already returned in that case.
            for (List row : (ArrayList<List>) keyRows) {
                if (view == CollectionsKt.first(row)) {
                    ((TextView) CollectionsKt.last(row)).requestFocus();
                    return true;
                }
            }
        }
        // KEYCODE_A..KEYCODE_Z map to the letters 'A'..'Z'
        if (29 <= i && i < 55) {
            // Adding 36 maps keycode 29 to 65, which is 'A', and keycode 54 to 90, which is 'Z'.
            appendLetter(String.valueOf((char) (i + 36)));
            return true;
        }
        // 67 is KEYCODE_DEL, the hardware delete key, which removes one letter just like the
        // delete key on screen.
        if (i == 67) {
            deleteLast();
            return true;
        }
        return false;
    }

    @Override
    public final void onDismiss() {
        // Rebuilds the recent-query chips from the stored preference on every call, showing at
        // most four upper-cased entries after a label. With none stored, the row stays empty.
        LinearLayout linearLayout = this.recentContainer;
        linearLayout.removeAllViews();
        ArrayList arrayList = Prefs.recentQueries();
        if (!arrayList.isEmpty()) {
            linearLayout.addView(AppUtils.createText(this.activity, "最近", 20, Theme.colorDivider, FontWeight.MED, 16));
            for (final String str : (List<String>) CollectionsKt.take(arrayList, 4)) {
                Locale locale = Locale.ROOT;
                String uppercase = str.toUpperCase(locale);
                Intrinsics.checkNotNullExpressionValue(uppercase, "toUpperCase(...)");
                TextView createStyledText = AppUtils.createStyledText(this.activity, uppercase, 20, Theme.colorAccent, FontWeight.MED, 0.06f);
                createStyledText.setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(8), AppUtils.dpToPx(16), AppUtils.dpToPx(8));
                AppUtils.styleTextFocus(createStyledText, 12, Theme.colorScrim, Theme.colorAccent, 1.09f);
                // Kind 0 puts the stored query back into the input and searches at once, without
                // the debounce.
                createStyledText.setOnClickListener(new QueryClickListener(this, str, 0));
                linearLayout.addView(createStyledText);
            }
        }
        // Popular groups are requested only while none are held. The kind-1 callback keeps up to
        // six of them and draws them only if the input is empty.
        if (this.groups.isEmpty()) {
            Dispatcher.runAsync(new PreflightTask(14), new SearchResultCallback(this, 1));
        }
    }

    /**
     * Appends a clickable collection card to the result column. A non-null str is put before the
     * collection wording and the bottom margin becomes 0; when str is null the card gets a plain
     * label and an 8 dp bottom margin.
     */
    public final void addCollectionCard(String str, final JSONObject jSONObject) {
        TextView createText = AppUtils.createText(this.activity, "", 22, Theme.colorAccent, null, 24);
        createText.setMaxLines(2);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str != null ? str.concat(" 也收录在合集 ") : "合集 ");
        // Records the start offset so that only the padded code receives the background span. Flag
        // 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so the text appended afterwards is not coloured.
        int length = spannableStringBuilder.length();
        spannableStringBuilder.append(" " + jSONObject.optString("code") + " ");
        spannableStringBuilder.setSpan(new BackgroundColorSpan(Theme.colorShadow), length, spannableStringBuilder.length(), 33);
        spannableStringBuilder.append(" " + jSONObject.optString("name") + "，一次装好 " + jSONObject.optInt("count") + " 个应用");
        createText.setText(spannableStringBuilder);
        LinearLayout horizontalLayoutAuto = AppUtils.horizontalLayoutAuto(this.activity, 20, 2);
        LayoutUtils.setPaddingScaled(22, horizontalLayoutAuto, AppUtils.dpToPx(28), AppUtils.dpToPx(22), AppUtils.dpToPx(28));
        horizontalLayoutAuto.addView(AppUtils.createText(this.activity, "⬡", 32, Theme.colorHighlight, null, 24));
        horizontalLayoutAuto.addView(createText, new LinearLayout.LayoutParams(0, -2, 1.0f));
        horizontalLayoutAuto.addView(AppUtils.createText(this.activity, "查看合集 ›", 21, Theme.colorAccent, FontWeight.MED, 16));
        AppUtils.applyFocusStyle(horizontalLayoutAuto, TileSpecs.createDefaultSpec(26, 1.03f, Theme.colorSurface, null, 16));
        horizontalLayoutAuto.setOnClickListener(new ActionClickListener(this, jSONObject, 9));
        // Registering the card in resultViews makes it part of the result entries, and it can be
        // the first one that DPAD_RIGHT focuses.
        this.resultViews.add(horizontalLayoutAuto);
        LinearLayout.LayoutParams linearParams = AppUtils.linearParams(-1, -2, 4);
        linearParams.topMargin = AppUtils.dpToPx(8);
        linearParams.bottomMargin = AppUtils.dpToPx(str == null ? 8 : 0);
        this.resultContainer.addView(horizontalLayoutAuto, linearParams);
    }

    /**
     * Focus returns to the key of the last typed letter, and to A when keyViews has no entry for
     * lastLetter.
     */
    @Override
    public final View getFocusTarget() {
        TextView textView = (TextView) this.keyViews.get(this.lastLetter);
        return textView != null ? textView : (View) this.keyViews.get("A");
    }

    /**
     * Resets the title pair and rebuilds the result column from groups. resultViews is always
     * cleared first, so entries from an earlier search can no longer be focused.
     */
    public final void renderGroups() {
        this.titleText.setText("按拼音找口令");
        this.subtitleText.setText("忘了口令也能直接装");
        LinearLayout linearLayout = this.resultContainer;
        linearLayout.removeAllViews();
        this.resultViews.clear();
        // With no groups, a two-line hint is shown and no entry can be focused, so DPAD_RIGHT from
        // a row end wraps within the row instead.
        if (this.groups.isEmpty()) {
            TextView createText = AppUtils.createText(this.activity, "输入应用名的拼音首字母，例如 YSTJG 找「云视听极光」，YS 看全部影视应用", 25, Theme.colorOutline, null, 24);
            createText.setMaxLines(2);
            linearLayout.addView(createText);
            return;
        }
        linearLayout.addView(AppUtils.createText(this.activity, "大家都在找 · 按 → 可直接选择", 22, Theme.colorDivider, FontWeight.MED, 16));
        // Two popular entries per row
        for (List list : (ArrayList<List>) CollectionsKt.chunked(this.groups, 2)) {
            LinearLayout horizontalLayoutAuto = AppUtils.horizontalLayoutAuto(this.activity, 18, 2);
            horizontalLayoutAuto.setClipChildren(false);
            horizontalLayoutAuto.setClipToPadding(false);
            for (JSONObject jSONObject : (List<JSONObject>) list) {
                String optString = jSONObject.optString("code");
                String optString2 = jSONObject.optString("name");
                // Only the subtitle depends on whether kind equals "collection"; both kinds of
                // entry behave the same when clicked.
                boolean isEqual = Intrinsics.areEqual(jSONObject.optString("kind"), "collection");
                LinearLayout horizontalLayoutAuto2 = AppUtils.horizontalLayoutAuto(this.activity, 16, 2);
                LayoutUtils.setPaddingScaled(20, horizontalLayoutAuto2, AppUtils.dpToPx(22), AppUtils.dpToPx(20), AppUtils.dpToPx(22));
                Intrinsics.checkNotNull(optString);
                TextView createStyledText = AppUtils.createStyledText(this.activity, optString, 24, Theme.colorAccent, FontWeight.BOLD, 0.08f);
                if (SdkVersion.supportsLollipop) {
                    ViewStyles.enableTabularNumbers(createStyledText);
                }
                createStyledText.setBackground(Theme.createRoundedDrawable(Theme.colorOverlayLow, 10, 0));
                createStyledText.setPadding(AppUtils.dpToPx(12), AppUtils.dpToPx(5), AppUtils.dpToPx(12), AppUtils.dpToPx(5));
                horizontalLayoutAuto2.addView(createStyledText);
                LinearLayout verticalLayoutAuto = AppUtils.verticalLayoutAuto(this.activity, 4, 2);
                Intrinsics.checkNotNull(optString2);
                verticalLayoutAuto.addView(AppUtils.createText(this.activity, optString2, 26, Theme.colorAccent, FontWeight.MED, 16));
                verticalLayoutAuto.addView(AppUtils.createText(this.activity, isEqual ? "精选合集" : "热门应用", 19, Theme.colorDivider, null, 24));
                horizontalLayoutAuto2.addView(verticalLayoutAuto, new LinearLayout.LayoutParams(0, -2, 1.0f));
                horizontalLayoutAuto2.addView(AppUtils.createText(this.activity, "›", 34, Theme.colorDivider, FontWeight.LIGHT, 16));
                AppUtils.applyFocusStyle(horizontalLayoutAuto2, TileSpecs.createDefaultSpec(26, 1.04f, 0, null, 28));
                // A click submits the entry's code through submitQuery. That call records the
                // current typed input as recent, not the code.
                horizontalLayoutAuto2.setOnClickListener(new QueryClickListener(this, optString, 1));
                this.resultViews.add(horizontalLayoutAuto2);
                horizontalLayoutAuto.addView(horizontalLayoutAuto2, new LinearLayout.LayoutParams(0, -2, 1.0f));
            }
            // Keep a lone entry at half width
            if (list.size() == 1) {
                // A weight-1 filler of height 1 keeps a lone tile the same width as paired ones.
                // For example, five groups give rows of 2, 2 and 1 plus a filler.
                horizontalLayoutAuto.addView(new View(this.activity), new LinearLayout.LayoutParams(0, 1, 1.0f));
            }
            linearLayout.addView(horizontalLayoutAuto, AppUtils.linearParams(-1, -2, 4));
        }
    }

    /**
     * Letters arrive upper-case from the keys or from onKey. They are stored lower-case in input
     * but kept upper-case in lastLetter, so they match the keys of keyViews.
     */
    public final void appendLetter(String str) {
        StringBuilder sb = this.input;
        // A 13th letter is dropped silently, leaving the input, the highlight and the search
        // unchanged.
        if (sb.length() >= 12) {
            return;
        }
        Locale locale = Locale.ROOT;
        String lowerCase = str.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        sb.append((CharSequence) lowerCase);
        this.lastLetter = str;
        updateKeyState();
        scheduleSearch();
    }

    public final void deleteLast() {
        StringBuilder sb = this.input;
        // Empty input makes this a no-op, so no search is scheduled.
        if (sb.length() == 0) {
            return;
        }
        sb.setLength(sb.length() - 1);
        updateKeyState();
        scheduleSearch();
    }

    public final TextView createKey(String str, Function0 action) {
        // Labels longer than one character, such as delete and clear, get text size 23; single
        // letters get 27.
        TextView createText = AppUtils.createText(this.activity, str, str.length() > 1 ? 23 : 27, Theme.colorAccent, FontWeight.MED, 16);
        createText.setGravity(17);
        AppUtils.styleTextFocus(createText, 18, 0, Theme.colorOutline, 1.12f);
        createText.setOnClickListener(new RunOnClickListener(action, 1));
        return createText;
    }

    /**
     * Runs the search without delay. Empty input shows the groups instead; otherwise the column is
     * replaced by a loading row naming the upper-cased query, and a remote request starts.
     */
    public final void performSearch() {
        String sb = this.input.toString();
        Intrinsics.checkNotNullExpressionValue(sb, "toString(...)");
        if (sb.length() == 0) {
            renderGroups();
            return;
        }
        // The sequence number is raised before the request and passed to AppCardBinder together
        // with the query. For example, the third non-empty search carries 3.
        int i = this.searchSeq + 1;
        this.searchSeq = i;
        LinearLayout linearLayout = this.resultContainer;
        linearLayout.removeAllViews();
        this.resultViews.clear();
        LinearLayout horizontalLayoutAuto = AppUtils.horizontalLayoutAuto(this.activity, 18, 2);
        horizontalLayoutAuto.setPadding(AppUtils.dpToPx(6), AppUtils.dpToPx(24), 0, 0);
        horizontalLayoutAuto.addView(new LoadingDotsView(this.activity));
        Locale locale = Locale.ROOT;
        String upperCase = sb.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        horizontalLayoutAuto.addView(AppUtils.createText(this.activity, "正在搜索「" + upperCase + "」…", 24, Theme.colorOutline, null, 24));
        linearLayout.addView(horizontalLayoutAuto);
        Dispatcher.runAsync(new RemoteTask(sb, 6), new AppCardBinder(i, this, sb, 1));
    }

    /**
     * Debounces searches: each edit cancels the previously posted timer and posts a new 160 ms
     * one. Typing Y and then S within that time therefore yields a single search for "ys".
     */
    public final void scheduleSearch() {
        Handler handler = Dispatcher.mainHandler;
        Dispatcher.cancel(this.pendingTimer);
        this.pendingTimer = Dispatcher.postDelayed(160L, new ActionCallback(this, 2));
    }

    /**
     * Looks up str remotely and opens its detail view through SearchResultCallback kind 0. Before
     * that, a typed input of two or more characters is recorded as a recent query.
     */
    public final void submitQuery(String str) {
        StringBuilder sb = this.input;
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        // Remember the typed input in front of the recent queries
        if (sb2.length() >= 2) {
            List singletonListOf = AppUtils.singletonListOf(sb2);
            ArrayList arrayList = Prefs.recentQueries();
            // Drops any earlier copy of the input so it appears only once; the new entry then
            // leads, and the list is cut to five. For example, stored "ys,tp" with input "tp"
            // becomes "tp,ys".
            ArrayList arrayList2 = new ArrayList();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                if (!Intrinsics.areEqual((String) next, sb2)) {
                    arrayList2.add(next);
                }
            }
            Prefs.preferences().edit().putString("recentQ", CollectionsKt.joinToString(CollectionsKt.take(CollectionsKt.plus(singletonListOf, arrayList2), 5), ",", "", "", -1, "...", null)).apply();
        }
        Dispatcher.runAsync(new RemoteTask(str, 5), new SearchResultCallback(this, 0));
    }

    /**
     * Shows the input upper-cased and toggles the hint (0 is VISIBLE, 8 is GONE). It then repaints
     * the letter keys: while input is non-empty, the lastLetter key gets an overlay background and
     * the highlight colour, and every other key gets no background and the outline colour.
     */
    public final void updateKeyState() {
        StringBuilder sb = this.input;
        String sb2 = sb.toString();
        Intrinsics.checkNotNullExpressionValue(sb2, "toString(...)");
        String upperCase = sb2.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        this.inputText.setText(upperCase);
        this.hintText.setVisibility(sb.length() == 0 ? 0 : 8);
        // Highlight the last typed letter key unless it has focus
        for (Map.Entry entry : (Set<Map.Entry>) this.keyViews.entrySet()) {
            String str = (String) entry.getKey();
            TextView textView = (TextView) entry.getValue();
            // A focused key keeps whatever background and colour it had. It is repainted only by a
            // later call made while it is not focused.
            if (!textView.isFocused()) {
                boolean z = true;
                boolean z2 = Intrinsics.areEqual(str, this.lastLetter) && sb.length() > 0;
                textView.setBackground(z2 ? Theme.createRoundedDrawable(Theme.colorOverlayLow, Integer.valueOf(18), Integer.valueOf(0)) : null);
                if (!z2) {
                    z = false;
                }
                textView.setTextColor(z ? Theme.colorHighlight : Theme.colorOutline);
            }
        }
    }
}
