/*
 * Builds a TV search screen with an on-screen letter keyboard on the left and a scrolling result
 * column on the right, driven by the D-pad and hardware keys. Typed letters collect in lower case
 * in input, at most 12 of them; each edit refreshes the keys through updateKeyState and restarts a
 * 160 ms debounce whose expiry runs performSearch. performSearch tags each request with an
 * incremented searchSeq and hands the reply to AppCardBinder, while an empty input shows the
 * popular groups instead. Choosing an entry calls submitQuery, which stores the typed input as a
 * recent query and fetches details that SearchResultCallback opens as an overlay. onShown
 * rebuilds the recent-query chips and requests popular groups while none are held.
 */
package app.mirolin.ui2;

import android.animation.ObjectAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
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
     * renderGroups show the hint text and makes onShown request the entries.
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
        Intrinsics.checkNotNullParameter(mainActivity, "mainActivity");
        FrameLayout root = new FrameLayout(mainActivity);
        root.setClipChildren(false);
        this.rootLayout = root;
        this.input = new StringBuilder();
        TextView inputView = AppUtils.createStyledText(mainActivity, "", 44, Theme.colorAccent, FontWeight.MED, 0.08f);
        this.inputText = inputView;
        TextView hintView = AppUtils.createText(mainActivity, "拼音首字母或全拼", 32, Theme.colorDivider, FontWeight.REG, 16);
        this.hintText = hintView;
        this.keyViews = new LinkedHashMap();
        this.keyRows = new ArrayList();
        LinearLayout recentRow = AppUtils.horizontalLayoutAuto(mainActivity, 12, 2);
        recentRow.setClipChildren(false);
        recentRow.setClipToPadding(false);
        this.recentContainer = recentRow;
        TextView titleView = AppUtils.createText(mainActivity, "", 44, Theme.colorAccent, FontWeight.LIGHT, 16);
        this.titleText = titleView;
        TextView subtitleView = AppUtils.createText(mainActivity, "", 21, Theme.colorDivider, null, 24);
        if (SdkVersion.supportsLollipop) {
            ViewStyles.enableTabularNumbers(subtitleView);
        }
        this.subtitleText = subtitleView;
        LinearLayout resultList = AppUtils.verticalLayoutAuto(mainActivity, 18, 2);
        resultList.setClipChildren(false);
        resultList.setClipToPadding(false);
        LayoutUtils.setPaddingScaled(40, resultList, AppUtils.dpToPx(12), AppUtils.dpToPx(12), AppUtils.dpToPx(16));
        this.resultContainer = resultList;
        VerticalSnapScrollView scrollView = new VerticalSnapScrollView(mainActivity, 36, 64);
        scrollView.addView(resultList);
        this.resultScroll = scrollView;
        this.resultViews = new ArrayList();
        this.groups = CollectionsKt.emptyList();
        this.lastLetter = "A";
        LinearLayout keyboardCard = AppUtils.verticalLayoutAuto(mainActivity, 22, 2);
        keyboardCard.setBackground(Theme.createRoundedDrawable(16777215, 44, 1));
        LayoutUtils.setPaddingScaled(30, keyboardCard, AppUtils.dpToPx(32), AppUtils.dpToPx(32), AppUtils.dpToPx(32));
        keyboardCard.setClipChildren(false);
        keyboardCard.setClipToPadding(false);
        float dpToFloatPx = Theme.dpToFloatPx(4);
        if (SdkVersion.supportsLollipop) {
            keyboardCard.setElevation(dpToFloatPx);
        }
        // Blinking caret next to the typed letters
        View caret = new View(mainActivity);
        caret.setBackground(Theme.createRoundedDrawable(-675285, 2, 0));
        // The keyframes 1, 1, 0, 0 spread over 1050 ms keep the caret fully visible for about 350
        // ms, fade it over the next 350 ms, and keep it hidden for the last 350 ms. A repeat count
        // of -1 (INFINITE) loops this for as long as the animator runs.
        ObjectAnimator caretBlink = ObjectAnimator.ofFloat(caret, View.ALPHA, 1.0f, 1.0f, 0.0f, 0.0f);
        caretBlink.setDuration(1050L);
        caretBlink.setRepeatCount(-1);
        caretBlink.start();
        LinearLayout inputBar = AppUtils.horizontalLayoutAuto(mainActivity, 16, 2);
        inputBar.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 24, 0));
        inputBar.setPadding(AppUtils.dpToPx(24), 0, AppUtils.dpToPx(24), 0);
        inputBar.addView(AppUtils.createText(mainActivity, "⌕", 34, Theme.colorDivider, null, 24));
        // The input text and the hint share one FrameLayout, both vertically centred,
        // so the hint sits exactly where the text will appear. updateKeyState hides the hint once
        // input is non-empty.
        FrameLayout inputFrame = new FrameLayout(mainActivity);
        FrameLayout.LayoutParams inputParams = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_VERTICAL);
        inputFrame.addView(inputView, inputParams);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_VERTICAL);
        inputFrame.addView(hintView, hintParams);
        inputBar.addView(inputFrame);
        inputBar.addView(caret, AppUtils.linearParams(AppUtils.dpToPx(4), AppUtils.dpToPx(46), 4));
        keyboardCard.addView(inputBar, AppUtils.linearParams(-1, AppUtils.dpToPx(90), 4));
        keyboardCard.addView(AppUtils.createText(mainActivity, "首字母或全拼，例如 ystjg、yunshiting；分类如 ys、tp", 20, Theme.colorDivider, null, 24));
        LinearLayout keyRow = AppUtils.horizontalLayoutAuto(mainActivity, 11, 2);
        keyRow.setClipChildren(false);
        ArrayList rowKeys = new ArrayList();
        LinearLayout keyGrid = AppUtils.verticalLayoutAuto(mainActivity, 11, 2);
        keyGrid.setClipChildren(false);
        // Letter keys, six per row
        for (int i = 0; i < 26; i++) {
            final String letter = String.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i));
            // Each key's click dispatches its own letter. The same view is registered in keyViews
            // for highlighting and in the current row list for D-pad wrapping.
            TextView letterKey = createKey(letter, new DispatchTask(this, letter, 10));
            this.keyViews.put(letter, letterKey);
            rowKeys.add(letterKey);
            keyRow.addView(letterKey, new LinearLayout.LayoutParams(0, AppUtils.dpToPx(70), 1.0f));
            // Each full row of six is committed and a fresh row started. 26 letters make four full
            // rows and leave Y and Z in a fifth row, which then also receives the delete and clear
            // keys.
            if (keyRow.getChildCount() == 6) {
                keyGrid.addView(keyRow, AppUtils.linearParams(-1, -2, 4));
                this.keyRows.add(rowKeys);
                keyRow = AppUtils.horizontalLayoutAuto(mainActivity, 11, 2);
                keyRow.setClipChildren(false);
                rowKeys = new ArrayList();
            }
        }
        ActionCallback deleteAction = new ActionCallback(this, 0);
        TextView deleteKey = createKey("删除", deleteAction);
        ActionCallback clearAction = new ActionCallback(this, 1);
        TextView clearKey = createKey("清空", clearAction);
        rowKeys.add(deleteKey);
        rowKeys.add(clearKey);
        // Delete and clear each get weight 2. With Y and Z at weight 1, the last row totals 6, so
        // its keys line up with the rows above.
        keyRow.addView(deleteKey, new LinearLayout.LayoutParams(0, AppUtils.dpToPx(70), 2.0f));
        keyRow.addView(clearKey, new LinearLayout.LayoutParams(0, AppUtils.dpToPx(70), 2.0f));
        keyGrid.addView(keyRow, AppUtils.linearParams(-1, -2, 4));
        // The last row list therefore holds Y, Z, delete and clear, which makes clear the row end
        // that DPAD_RIGHT checks.
        this.keyRows.add(rowKeys);
        keyboardCard.addView(keyGrid, AppUtils.linearParams(-1, -2, 4));
        keyboardCard.addView(this.recentContainer, AppUtils.linearParams(-1, -2, 4));
        AppUtils.addPositionedViewAuto(this.rootLayout, keyboardCard, 128, 200, AppUtils.dpToPx(646), 16);
        LinearLayout resultPane = AppUtils.verticalLayoutAuto(mainActivity, null, 3);
        resultPane.setClipChildren(false);
        resultPane.setClipToPadding(false);
        LinearLayout titleRow = AppUtils.horizontalLayoutAuto(mainActivity, 20, 2);
        titleRow.setGravity(Gravity.BOTTOM);
        titleRow.setPadding(AppUtils.dpToPx(12), 0, AppUtils.dpToPx(16), 0);
        titleRow.addView(titleView);
        titleRow.addView(subtitleView);
        resultPane.addView(titleRow);
        LinearLayout.LayoutParams scrollParams = AppUtils.linearParams(-1, AppUtils.dpToPx(690), 4);
        scrollParams.topMargin = AppUtils.dpToPx(20);
        resultPane.addView(scrollView, scrollParams);
        AppUtils.addPositionedViewAuto(this.rootLayout, resultPane, 860, 200, AppUtils.dpToPx(900), 16);
        LinearLayout infoRows = AppUtils.buildInfoRows(mainActivity, new Pair("← →", "键盘与结果切换"), new Pair("返回", "删除字母"));
        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM);
        infoParams.leftMargin = AppUtils.dpToPx(160);
        infoParams.bottomMargin = AppUtils.dpToPx(56);
        root.addView(infoRows, infoParams);
        // Sets the starting state: hint shown, no key highlighted, and the placeholder text in the
        // result column, since groups is still empty.
        updateKeyState();
        renderGroups();
    }

    @Override
    public final FrameLayout getRoot() {
        return this.rootLayout;
    }

    /**
     * Back first moves focus out of the result list and back to the keyboard; otherwise it deletes
     * one letter. Only with focus outside the results and an empty input is Back left unconsumed.
     */
    @Override
    public final boolean consumesBack() {
        Object node = this.activity.getCurrentFocus();
        boolean inResults = false;
        // Is the focus inside the result list?
        while (true) {
            if (!(node instanceof View)) {
                break;
            }
            if (node == this.resultScroll) {
                inResults = true;
                break;
            }
            // Walks up the parent chain. The loop ends at the root, whose parent is not a View.
            node = ((View) node).getParent();
        }
        if (inResults) {
            View target = getFocusTarget();
            if (target != null) {
                target.requestFocus();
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
    public final boolean onKey(int keyCode, KeyEvent keyEvent) {
        View focused = this.activity.getCurrentFocus();
        // DPAD_LEFT from the result list returns to the keyboard
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            for (Object node = focused; node instanceof View; node = ((View) node).getParent()) {
                if (node == this.resultScroll) {
                    View target = getFocusTarget();
                    if (target != null) {
                        target.requestFocus();
                    }
                    return true;
                }
            }
        }
        ArrayList keyRows = this.keyRows;
        // DPAD_RIGHT on the last key of a row jumps to the results, or wraps to the row's first key
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            for (List row : (ArrayList<List>) keyRows) {
                // An identity comparison against each row's last view; in the delete and clear
                // row, that view is clear.
                if (focused == CollectionsKt.last(row)) {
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
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // This check is reached only with focus outside the result list, because the first
            // DPAD_LEFT check has already returned in that case.
            for (List row : (ArrayList<List>) keyRows) {
                if (focused == CollectionsKt.first(row)) {
                    ((TextView) CollectionsKt.last(row)).requestFocus();
                    return true;
                }
            }
        }
        // KEYCODE_A..KEYCODE_Z map to the letters 'A'..'Z'
        if (KeyEvent.KEYCODE_A <= keyCode && keyCode <= KeyEvent.KEYCODE_Z) {
            // Adding 36 maps keycode 29 to 65, which is 'A', and keycode 54 to 90, which is 'Z'.
            appendLetter(String.valueOf((char) (keyCode + 36)));
            return true;
        }
        // The hardware delete key removes one letter just like the delete key on screen.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteLast();
            return true;
        }
        return false;
    }

    @Override
    public final void onShown() {
        // Rebuilds the recent-query chips from the stored preference on every call, showing at
        // most four upper-cased entries after a label. With none stored, the row stays empty.
        LinearLayout recentRow = this.recentContainer;
        recentRow.removeAllViews();
        ArrayList recent = Prefs.recentQueries();
        if (!recent.isEmpty()) {
            recentRow.addView(AppUtils.createText(this.activity, "最近", 20, Theme.colorDivider, FontWeight.MED, 16));
            for (final String query : (List<String>) CollectionsKt.take(recent, 4)) {
                Locale locale = Locale.ROOT;
                String label = query.toUpperCase(locale);
                Intrinsics.checkNotNullExpressionValue(label, "toUpperCase(...)");
                TextView chip = AppUtils.createStyledText(this.activity, label, 20, Theme.colorAccent, FontWeight.MED, 0.06f);
                chip.setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(8), AppUtils.dpToPx(16), AppUtils.dpToPx(8));
                AppUtils.styleTextFocus(chip, 12, Theme.colorScrim, Theme.colorAccent, 1.09f);
                // Kind 0 puts the stored query back into the input and searches at once, without
                // the debounce.
                chip.setOnClickListener(new QueryClickListener(this, query, 0));
                recentRow.addView(chip);
            }
        }
        // Popular groups are requested only while none are held. The kind-1 callback keeps up to
        // six of them and draws them only if the input is empty.
        if (this.groups.isEmpty()) {
            Dispatcher.runAsync(new PreflightTask(14), new SearchResultCallback(this, 1));
        }
    }

    /**
     * Appends a clickable collection card to the result column. A non-null appName is put before the
     * collection wording and the bottom margin becomes 0; when appName is null the card gets a plain
     * label and an 8 dp bottom margin.
     */
    public final void addCollectionCard(String appName, final JSONObject collection) {
        TextView label = AppUtils.createText(this.activity, "", 22, Theme.colorAccent, null, 24);
        label.setMaxLines(2);
        SpannableStringBuilder text = new SpannableStringBuilder(appName != null ? appName.concat(" 也收录在合集 ") : "合集 ");
        // Records the start offset so that only the padded code receives the background span.
        // The span is exclusive at both ends, so the text appended afterwards is not coloured.
        int codeStart = text.length();
        text.append(" " + collection.optString("code") + " ");
        text.setSpan(new BackgroundColorSpan(Theme.colorShadow), codeStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(" " + collection.optString("name") + "，一次装好 " + collection.optInt("count") + " 个应用");
        label.setText(text);
        LinearLayout card = AppUtils.horizontalLayoutAuto(this.activity, 20, 2);
        LayoutUtils.setPaddingScaled(22, card, AppUtils.dpToPx(28), AppUtils.dpToPx(22), AppUtils.dpToPx(28));
        card.addView(AppUtils.createText(this.activity, "⬡", 32, Theme.colorHighlight, null, 24));
        card.addView(label, new LinearLayout.LayoutParams(0, -2, 1.0f));
        card.addView(AppUtils.createText(this.activity, "查看合集 ›", 21, Theme.colorAccent, FontWeight.MED, 16));
        AppUtils.applyFocusStyle(card, TileSpecs.createDefaultSpec(26, 1.03f, Theme.colorSurface, null, 16));
        card.setOnClickListener(new ActionClickListener(this, collection, 9));
        // Registering the card in resultViews makes it part of the result entries, and it can be
        // the first one that DPAD_RIGHT focuses.
        this.resultViews.add(card);
        LinearLayout.LayoutParams cardParams = AppUtils.linearParams(-1, -2, 4);
        cardParams.topMargin = AppUtils.dpToPx(8);
        cardParams.bottomMargin = AppUtils.dpToPx(appName == null ? 8 : 0);
        this.resultContainer.addView(card, cardParams);
    }

    /**
     * Focus returns to the key of the last typed letter, and to A when keyViews has no entry for
     * lastLetter.
     */
    @Override
    public final View getFocusTarget() {
        TextView key = (TextView) this.keyViews.get(this.lastLetter);
        return key != null ? key : (View) this.keyViews.get("A");
    }

    /**
     * Resets the title pair and rebuilds the result column from groups. resultViews is always
     * cleared first, so entries from an earlier search can no longer be focused.
     */
    public final void renderGroups() {
        this.titleText.setText("按拼音找口令");
        this.subtitleText.setText("忘了口令也能直接装");
        LinearLayout column = this.resultContainer;
        column.removeAllViews();
        this.resultViews.clear();
        // With no groups, a two-line hint is shown and no entry can be focused, so DPAD_RIGHT from
        // a row end wraps within the row instead.
        if (this.groups.isEmpty()) {
            TextView hint = AppUtils.createText(this.activity, "输入应用名的拼音首字母，例如 YSTJG 找「云视听极光」，YS 看全部影视应用", 25, Theme.colorOutline, null, 24);
            hint.setMaxLines(2);
            column.addView(hint);
            return;
        }
        column.addView(AppUtils.createText(this.activity, "大家都在找 · 按 → 可直接选择", 22, Theme.colorDivider, FontWeight.MED, 16));
        // Two popular entries per row
        for (List pair : (ArrayList<List>) CollectionsKt.chunked(this.groups, 2)) {
            LinearLayout row = AppUtils.horizontalLayoutAuto(this.activity, 18, 2);
            row.setClipChildren(false);
            row.setClipToPadding(false);
            for (JSONObject group : (List<JSONObject>) pair) {
                String code = group.optString("code");
                String name = group.optString("name");
                // Only the subtitle depends on whether kind equals "collection"; both kinds of
                // entry behave the same when clicked.
                boolean isCollection = Intrinsics.areEqual(group.optString("kind"), "collection");
                LinearLayout tile = AppUtils.horizontalLayoutAuto(this.activity, 16, 2);
                LayoutUtils.setPaddingScaled(20, tile, AppUtils.dpToPx(22), AppUtils.dpToPx(20), AppUtils.dpToPx(22));
                Intrinsics.checkNotNull(code);
                TextView codeView = AppUtils.createStyledText(this.activity, code, 24, Theme.colorAccent, FontWeight.BOLD, 0.08f);
                if (SdkVersion.supportsLollipop) {
                    ViewStyles.enableTabularNumbers(codeView);
                }
                codeView.setBackground(Theme.createRoundedDrawable(Theme.colorOverlayLow, 10, 0));
                codeView.setPadding(AppUtils.dpToPx(12), AppUtils.dpToPx(5), AppUtils.dpToPx(12), AppUtils.dpToPx(5));
                tile.addView(codeView);
                LinearLayout nameColumn = AppUtils.verticalLayoutAuto(this.activity, 4, 2);
                Intrinsics.checkNotNull(name);
                nameColumn.addView(AppUtils.createText(this.activity, name, 26, Theme.colorAccent, FontWeight.MED, 16));
                nameColumn.addView(AppUtils.createText(this.activity, isCollection ? "精选合集" : "热门应用", 19, Theme.colorDivider, null, 24));
                tile.addView(nameColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                tile.addView(AppUtils.createText(this.activity, "›", 34, Theme.colorDivider, FontWeight.LIGHT, 16));
                AppUtils.applyFocusStyle(tile, TileSpecs.createDefaultSpec(26, 1.04f, 0, null, 28));
                // A click submits the entry's code through submitQuery. That call records the
                // current typed input as recent, not the code.
                tile.setOnClickListener(new QueryClickListener(this, code, 1));
                this.resultViews.add(tile);
                row.addView(tile, new LinearLayout.LayoutParams(0, -2, 1.0f));
            }
            // Keep a lone entry at half width
            if (pair.size() == 1) {
                // A weight-1 filler of height 1 keeps a lone tile the same width as paired ones.
                // For example, five groups give rows of 2, 2 and 1 plus a filler.
                row.addView(new View(this.activity), new LinearLayout.LayoutParams(0, 1, 1.0f));
            }
            column.addView(row, AppUtils.linearParams(-1, -2, 4));
        }
    }

    /**
     * Letters arrive upper-case from the keys or from onKey. They are stored lower-case in input
     * but kept upper-case in lastLetter, so they match the keys of keyViews.
     */
    public final void appendLetter(String letter) {
        StringBuilder typed = this.input;
        // A 13th letter is dropped silently, leaving the input, the highlight and the search
        // unchanged.
        if (typed.length() >= 12) {
            return;
        }
        Locale locale = Locale.ROOT;
        String lower = letter.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lower, "toLowerCase(...)");
        typed.append((CharSequence) lower);
        this.lastLetter = letter;
        updateKeyState();
        scheduleSearch();
    }

    public final void deleteLast() {
        StringBuilder typed = this.input;
        // Empty input makes this a no-op, so no search is scheduled.
        if (typed.length() == 0) {
            return;
        }
        typed.setLength(typed.length() - 1);
        updateKeyState();
        scheduleSearch();
    }

    public final TextView createKey(String label, Function0 action) {
        // Labels longer than one character, such as delete and clear, get text size 23; single
        // letters get 27.
        TextView key = AppUtils.createText(this.activity, label, label.length() > 1 ? 23 : 27, Theme.colorAccent, FontWeight.MED, 16);
        key.setGravity(Gravity.CENTER);
        AppUtils.styleTextFocus(key, 18, 0, Theme.colorOutline, 1.12f);
        key.setOnClickListener(new RunOnClickListener(action, 1));
        return key;
    }

    /**
     * Runs the search without delay. Empty input shows the groups instead; otherwise the column is
     * replaced by a loading row naming the upper-cased query, and a remote request starts.
     */
    public final void performSearch() {
        String query = this.input.toString();
        Intrinsics.checkNotNullExpressionValue(query, "toString(...)");
        if (query.length() == 0) {
            renderGroups();
            return;
        }
        // The sequence number is raised before the request and passed to AppCardBinder together
        // with the query. For example, the third non-empty search carries 3.
        int seq = this.searchSeq + 1;
        this.searchSeq = seq;
        LinearLayout column = this.resultContainer;
        column.removeAllViews();
        this.resultViews.clear();
        LinearLayout loadingRow = AppUtils.horizontalLayoutAuto(this.activity, 18, 2);
        loadingRow.setPadding(AppUtils.dpToPx(6), AppUtils.dpToPx(24), 0, 0);
        loadingRow.addView(new LoadingDotsView(this.activity));
        Locale locale = Locale.ROOT;
        String upper = query.toUpperCase(locale);
        Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
        loadingRow.addView(AppUtils.createText(this.activity, "正在搜索「" + upper + "」…", 24, Theme.colorOutline, null, 24));
        column.addView(loadingRow);
        Dispatcher.runAsync(new RemoteTask(query, 6), new AppCardBinder(seq, this, query, 1));
    }

    /**
     * Debounces searches: each edit cancels the previously posted timer and posts a new 160 ms
     * one. Typing Y and then S within that time therefore yields a single search for "ys".
     */
    public final void scheduleSearch() {
        Dispatcher.cancel(this.pendingTimer);
        this.pendingTimer = Dispatcher.postDelayed(160L, new ActionCallback(this, 2));
    }

    /**
     * Looks up query remotely and opens its detail view through SearchResultCallback kind 0. Before
     * that, a typed input of two or more characters is recorded as a recent query.
     */
    public final void submitQuery(String query) {
        StringBuilder typedBuffer = this.input;
        String typed = typedBuffer.toString();
        Intrinsics.checkNotNullExpressionValue(typed, "toString(...)");
        // Remember the typed input in front of the recent queries
        if (typed.length() >= 2) {
            List typedFirst = AppUtils.singletonListOf(typed);
            ArrayList stored = Prefs.recentQueries();
            // Drops any earlier copy of the input so it appears only once; the new entry then
            // leads, and the list is cut to five. For example, stored "ys,tp" with input "tp"
            // becomes "tp,ys".
            ArrayList others = new ArrayList();
            Iterator it = stored.iterator();
            while (it.hasNext()) {
                Object entry = it.next();
                if (!Intrinsics.areEqual((String) entry, typed)) {
                    others.add(entry);
                }
            }
            Prefs.preferences().edit().putString("recentQ", CollectionsKt.joinToString(CollectionsKt.take(CollectionsKt.plus(typedFirst, others), 5), ",", "", "", -1, "...", null)).apply();
        }
        Dispatcher.runAsync(new RemoteTask(query, 5), new SearchResultCallback(this, 0));
    }

    /**
     * Shows the input upper-cased and toggles the hint. It then repaints
     * the letter keys: while input is non-empty, the lastLetter key gets an overlay background and
     * the highlight colour, and every other key gets no background and the outline colour.
     */
    public final void updateKeyState() {
        StringBuilder typedBuffer = this.input;
        String typed = typedBuffer.toString();
        Intrinsics.checkNotNullExpressionValue(typed, "toString(...)");
        String upper = typed.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upper, "toUpperCase(...)");
        this.inputText.setText(upper);
        this.hintText.setVisibility(typedBuffer.length() == 0 ? View.VISIBLE : View.GONE);
        // Highlight the last typed letter key unless it has focus
        for (Map.Entry entry : (Set<Map.Entry>) this.keyViews.entrySet()) {
            String letter = (String) entry.getKey();
            TextView key = (TextView) entry.getValue();
            // A focused key keeps whatever background and colour it had. It is repainted only by a
            // later call made while it is not focused.
            if (!key.isFocused()) {
                boolean highlighted = Intrinsics.areEqual(letter, this.lastLetter) && typedBuffer.length() > 0;
                key.setBackground(highlighted ? Theme.createRoundedDrawable(Theme.colorOverlayLow, Integer.valueOf(18), Integer.valueOf(0)) : null);
                key.setTextColor(highlighted ? Theme.colorHighlight : Theme.colorOutline);
            }
        }
    }
}
