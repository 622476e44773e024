/*
 * Builds a TV screen for typing a four-character code from the remote or an on-screen keyboard,
 * then looks that code up in the background and lists matching apps. Typed characters collect in
 * the shared digits buffer, and appendDigit and deleteLastDigit change it. Each change redraws the
 * four slots and the confirm key, then either refreshes the recent and popular suggestion cards
 * or, at four characters, calls startSearch. searchId is a counter bumped on every edit and
 * search, and startSearch hands its new value to the async callback along with the code. D-pad
 * left and right move focus between the suggestion column, the keyboard rows and the results box,
 * Back and delete remove the last character, and updateActionStatus labels the action button from
 * installer tasks and installed package versions.
 */
package app.mirolin.ui2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adb.DownloadTask;
import app.adb.Installer;
import app.adb.RemoteTask;
import app.mirolin.MainActivity;
import app.mirolin.R;
import install.BackgroundTask;
import install.ImageSetter;
import app.network.AppIconLoader;
import app.network.AppInfo;
import app.network.Dispatcher;
import app.network.PackageUtils;
import app.network.Prefs;
import app.network.UpdateState;
import app.network.ViewStyles;
import ui.FontWeight;
import ui.GradientSupplier;
import ui.LoadingDotsView;
import ui.SdkVersion;
import ui.Theme;
import ui.TileSpec;
import ui.TileSpecs;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.KeyPanel;
import app.mirolin.ui.LayoutUtils;
import app.mirolin.ui.PreflightTask;
import app.mirolin.ui.ResultHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Its mutable public fields are shared with the listener and callback objects that the constructor
 * and startSearch create, each of which is given this panel.
 */
public final class CodeLookupPanel extends KeyPanel {
    public final FrameLayout rootLayout;
    /**
     * Holds at most four characters, because appendDigit empties it before adding a fifth; its
     * length decides slot drawing, the confirm label and focus moves.
     */
    public final StringBuilder digits = new StringBuilder();
    public final LinearLayout slotRow;
    /**
     * Exactly four slot frames; slot i shows digits.charAt(i) once it is filled.
     */
    public final ArrayList<FrameLayout> slotViews;
    public final LinearLayout suggestionList;
    public final FrameLayout resultsBox;
    /**
     * Maps each keyboard character to its key view in alphabet order; used for focus targets and
     * to tell whether focus is on the keyboard.
     */
    public final LinkedHashMap<String, TextView> keyViews;
    /**
     * One list per keyboard row, holding the keys and, for the short last row, the delete and
     * confirm keys; onKey compares the focused view with the first and last view of each row.
     */
    public final ArrayList<List<View>> keyRows;
    public final TextView deleteKey;
    public final TextView clearKey;
    public final TextView confirmKey;
    /**
     * Non-null only while a lookup result is held; every edit resets it to null, and it picks the
     * confirm label and gates updateActionStatus.
     */
    public JSONObject result;
    public List popularCodes;
    /**
     * Cleared by every edit and by startSearch; consumesBack treats it as a reason to swallow
     * Back.
     */
    public boolean lookupFailed;
    /**
     * Search token: incremented by startSearch and deleteLastDigit, and the value current when a
     * search starts is passed to its AppCardBinder, so any later edit leaves that value stale.
     */
    public int searchId;
    /**
     * The running cursor blink, kept so updateSlots can cancel it before redrawing, since its
     * repeat count is infinite.
     */
    public ObjectAnimator cursorAnimator;
    /**
     * Never assigned here; updateActionStatus returns early while it is null.
     */
    public TextView actionButton;
    public final BackgroundTask changeListener;
    /**
     * Read by updateActionStatus as a List of AppInfo; it starts as the same object as popularCodes.
     */
    public Object resultApps;

    public CodeLookupPanel(MainActivity mainActivity) {
        super(mainActivity);
        this.rootLayout = new FrameLayout(mainActivity);
        // Clipping is turned off here and on the containers below so keys scaled up on focus and
        // slots scaled to 1.03 can draw past their parents' bounds.
        this.rootLayout.setClipChildren(false);
        this.slotRow = AppUtils.horizontalLayoutAuto(mainActivity, 40, 2);
        this.slotRow.setClipChildren(false);
        this.slotViews = new ArrayList<>();
        this.suggestionList = AppUtils.verticalLayoutAuto(mainActivity, 6, 2);
        this.suggestionList.setClipChildren(false);
        this.suggestionList.setClipToPadding(false);
        this.resultsBox = new FrameLayout(mainActivity);
        this.resultsBox.setClipChildren(false);
        this.resultsBox.setClipToPadding(false);
        this.keyViews = new LinkedHashMap<>();
        this.keyRows = new ArrayList<>();
        // refreshSuggestions reads popularCodes entries as JSONObjects with code, name and apps fields.
        this.resultApps = this.popularCodes = kotlin.collections.CollectionsKt.emptyList();
        this.changeListener = new BackgroundTask(3, this);
        TextView promptView = AppUtils.createText(mainActivity, "输入 4 位口令", 30, Theme.colorOutline, null, 24);
        promptView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams promptParams = new FrameLayout.LayoutParams(-1, -2);
        promptParams.topMargin = AppUtils.dpToPx(234);
        this.rootLayout.addView(promptView, promptParams);
        // Four slot frames, 150 by 200 dp each, one per code character.
        for (int i = 0; i < 4; ++i) {
            FrameLayout slot = new FrameLayout(mainActivity);
            slot.setClipChildren(false);
            this.slotViews.add(slot);
            this.slotRow.addView(slot, AppUtils.linearParams(AppUtils.dpToPx(150), AppUtils.dpToPx(200), 4));
        }
        FrameLayout.LayoutParams slotRowParams = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_HORIZONTAL);
        slotRowParams.topMargin = AppUtils.dpToPx(296);
        this.rootLayout.addView(this.slotRow, slotRowParams);
        TextView deleteView = AppUtils.createText(mainActivity, "删除", 21, Theme.colorOutline, null, 24);
        deleteView.setGravity(Gravity.CENTER);
        AppUtils.styleTextFocus(deleteView, 18, Theme.colorOverlayLow, Theme.colorOutline, 1.06f);
        // Delete clicks go through KeyPressListener kind 3 and long clicks through
        // LongClickHandler; the clear key uses kind 4 and confirm uses kind 0.
        deleteView.setOnClickListener(new KeyPressListener(this, 3));
        deleteView.setOnLongClickListener(new LongClickHandler(1, this));
        this.deleteKey = deleteView;
        TextView clearView = AppUtils.createText(mainActivity, "清空", 21, Theme.colorOutline, null, 24);
        clearView.setGravity(Gravity.CENTER);
        AppUtils.styleTextFocus(clearView, 18, Theme.colorOverlayLow, Theme.colorOutline, 1.06f);
        clearView.setOnClickListener(new KeyPressListener(this, 4));
        this.clearKey = clearView;
        TextView confirmView = AppUtils.createText(mainActivity, "确定", 21, Theme.colorAccent, FontWeight.MED, 16);
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setOnClickListener(new KeyPressListener(this, 0));
        this.confirmKey = confirmView;
        LinearLayout keyboard = AppUtils.verticalLayoutAuto(mainActivity, 8, 2);
        keyboard.setClipChildren(false);
        keyboard.setClipToPadding(false);
        // Split the key alphabet into rows of ten keys.
        AppUtils.checkWindowArgs(10, 10);
        ArrayList<String> rows = new ArrayList<>(4);
        int next;
        // start >= 0 and next >= 0 guard against int overflow on the step, and end is clamped to
        // 34 so the last chunk stays in bounds.
        for (int start = 0; start >= 0; start = next) {
            int end = 34;
            if (start >= 34) {
                break;
            }
            next = start + 10;
            if (next >= 0 && next <= 34) {
                end = next;
            }
            CharSequence chunk = "1234567890ABCDEFGHJKLMNPQRSTUVWXYZ".subSequence(start, end);
            rows.add(chunk.toString());
        }
        for (String row : rows) {
            LinearLayout rowLayout = AppUtils.horizontalLayoutAuto(mainActivity, 8, 2);
            rowLayout.setClipChildren(false);
            ArrayList<View> rowKeys = new ArrayList<>();
            ArrayList<String> keys = new ArrayList<>(row.length());
            for (int i = 0; i < row.length(); ++i) {
                keys.add(String.valueOf(row.charAt(i)));
            }
            for (String key : keys) {
                // Digits get the accent color and medium weight, letters the outline color and
                // regular weight.
                boolean isDigit = Character.isDigit(key.charAt(0));
                int keyColor = isDigit ? Theme.colorAccent : Theme.colorOutline;
                FontWeight fontWeight = isDigit ? FontWeight.MED : FontWeight.REG;
                TextView keyView = AppUtils.createText(mainActivity, key, 30, keyColor, fontWeight, 16);
                keyView.setGravity(Gravity.CENTER);
                AppUtils.styleTextFocus(keyView, 18, 0, isDigit ? Theme.colorAccent : Theme.colorOutline, 1.12f);
                // Each key sends its own character through PresetClickListener kind 0.
                keyView.setOnClickListener(new PresetClickListener(this, key, 0));
                this.keyViews.put(key, keyView);
                rowKeys.add(keyView);
                rowLayout.addView(keyView, AppUtils.linearParams(AppUtils.dpToPx(68), AppUtils.dpToPx(68), 4));
            }
            // A short last row is filled up with the delete and confirm keys.
            if (row.length() < 10) {
                // For the 4-key last row spare is 6, so both halves are 3 and each action key is
                // (3-1)*8 + 3*68 = 220 dp wide, covering three key widths plus the two gaps
                // between them.
                int spare = 10 - row.length();
                int half = spare / 2;
                rowLayout.addView(this.deleteKey, AppUtils.linearParams(AppUtils.dpToPx((half - 1) * 8 + half * 68), AppUtils.dpToPx(68), 4));
                int rest = spare - half;
                rowLayout.addView(this.confirmKey, AppUtils.linearParams(AppUtils.dpToPx((rest - 1) * 8 + rest * 68), AppUtils.dpToPx(68), 4));
                // Added to the row list so the edge checks in onKey treat them as part of the last
                // row.
                rowKeys.add(this.deleteKey);
                rowKeys.add(this.confirmKey);
            }
            this.keyRows.add(rowKeys);
            keyboard.addView(rowLayout);
        }
        AppUtils.addPositionedViewAuto(this.rootLayout, keyboard, 584, 560, AppUtils.dpToPx(752), 16);
        AppUtils.addPositionedViewAuto(this.rootLayout, this.suggestionList, 160, 560, AppUtils.dpToPx(360), 16);
        AppUtils.addPositionedViewAuto(this.rootLayout, this.resultsBox, 1400, 560, AppUtils.dpToPx(360), 16);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        hintParams.bottomMargin = AppUtils.dpToPx(56);
        // Hint rows are bottom-centered 56 dp above the bottom edge; each Pair gets
        // a key label and a description.
        this.rootLayout.addView(AppUtils.buildInfoRows(mainActivity, new Pair("0–9", "遥控器数字键直接输入"), new Pair("返回", "删除一位"), new Pair("长按删除", "清空")), hintParams);
        // Initial render with an empty buffer: slot 0 gets the cursor, confirm shows its
        // incomplete style, and the card column is built.
        this.updateSlots(false);
        this.updateConfirmKey();
        this.resultsBox.removeAllViews();
        this.refreshSuggestions();
        // Registered only after all the views above exist.
        Installer.addListener(this.changeListener);
    }

    @Override
    public final FrameLayout getRoot() {
        return this.rootLayout;
    }

    /**
     * Focus returns to the key of the last entered character, e.g. after "7A" to the A key; with
     * an empty buffer or no matching key it falls back to the 1 key.
     */
    @Override
    public final View getFocusTarget() {
        LinkedHashMap<String, TextView> keys = this.keyViews;
        StringBuilder typed = this.digits;
        Character lastChar = typed.length() == 0 ? null : Character.valueOf(typed.charAt(typed.length() - 1));
        TextView target = lastChar != null ? keys.get(lastChar.toString()) : null;
        if (target == null) {
            target = keys.get("1");
        }
        return target;
    }

    /**
     * Back is swallowed only when at least one character is entered and focus is on a keyboard or
     * action key, inside the results box or suggestion list, or lookupFailed is set. It then drops one
     * character and, unless focus was on a key, moves focus back to the keyboard. Otherwise it
     * returns false so Back is left unconsumed.
     */
    @Override
    public final boolean consumesBack() {
        View focused = this.activity.getCurrentFocus();
        if (!(this.digits.length() == 0 || !this.isKeyboardKey(focused) && !this.lookupFailed && !CodeLookupPanel.isDescendant(focused, this.resultsBox) && !CodeLookupPanel.isDescendant(focused, this.suggestionList))) {
            this.deleteLastDigit();
            if (!this.isKeyboardKey(focused)) {
                View target = this.getFocusTarget();
                if (target != null) {
                    target.requestFocus();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Left and right are handled first; a press matching none of their cases falls through to
     * digit parsing, which returns false for key codes 21 and 22.
     */
    @Override
    public final boolean onKey(int keyCode, KeyEvent keyEvent) {
        View focused = this.activity.getCurrentFocus();
        ArrayList<List<View>> rows = this.keyRows;
        LinearLayout suggestions = this.suggestionList;
        FrameLayout results = this.resultsBox;
        StringBuilder typed = this.digits;
        switch (keyCode) {
            default: {
                break;
            }
            // Left: from a row's first view it jumps to the first focusable view in the
            // suggestion list, or to the last view of that row when the list has none.
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                View target = CodeLookupPanel.findFocusable(suggestions);
                for (List<View> row : rows) {
                    if (focused != kotlin.collections.CollectionsKt.first(row)) continue;
                    View focus = target != null ? target : kotlin.collections.CollectionsKt.last(row);
                    focus.requestFocus();
                    return true;
                }
                // Inside the suggestion list left is swallowed, so focus cannot leave that column this
                // way.
                if (CodeLookupPanel.isDescendant(focused, suggestions)) {
                    return true;
                }
                if (!CodeLookupPanel.isDescendant(focused, results)) break;
                // From the results box, left returns to confirm when the code is complete,
                // otherwise to the last entered key.
                View keyTarget = typed.length() == 4 ? this.confirmKey : this.getFocusTarget();
                if (keyTarget != null) {
                    keyTarget.requestFocus();
                }
                return true;
            }
            // Right mirrors left: the last view of a row leads into the results box, falling
            // back to the first view of the row.
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                View target = CodeLookupPanel.findFocusable(results);
                for (List<View> row : rows) {
                    if (focused != kotlin.collections.CollectionsKt.last(row)) continue;
                    View focus = target != null ? target : kotlin.collections.CollectionsKt.first(row);
                    focus.requestFocus();
                    return true;
                }
                // Inside the results box right is swallowed.
                if (CodeLookupPanel.isDescendant(focused, results)) {
                    return true;
                }
                if (!CodeLookupPanel.isDescendant(focused, suggestions)) break;
                View keyTarget = this.getFocusTarget();
                if (keyTarget != null) {
                    keyTarget.requestFocus();
                }
                return true;
            }
        }
        // Key codes 7–16 are the number row, 144–153 the numeric keypad.
        int digit;
        // E.g. key code 152 gives 152 - 144 = 8.
        if (KeyEvent.KEYCODE_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_9) {
            digit = keyCode - KeyEvent.KEYCODE_0;
        } else if (KeyEvent.KEYCODE_NUMPAD_0 <= keyCode && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            digit = keyCode - KeyEvent.KEYCODE_NUMPAD_0;
        } else {
            digit = -1;
        }
        if (digit < 0) {
            // The delete key is reported as handled even when the buffer is empty.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                this.deleteLastDigit();
                return true;
            }
            return false;
        }
        LinkedHashMap<String, TextView> keys = this.keyViews;
        // Taken before appendDigit, because a fourth character starts a search and focus should
        // then stay where it is.
        boolean onKeyboard = kotlin.collections.CollectionsKt.contains(keys.values(), focused);
        this.appendDigit(String.valueOf(digit));
        // Focus follows the typed digit on the keyboard only while fewer than four characters are
        // entered.
        if (onKeyboard && typed.length() < 4) {
            TextView digitKey = keys.get(String.valueOf(digit));
            if (digitKey != null) {
                digitKey.requestFocus();
            }
        }
        return true;
    }

    /**
     * With popularCodes empty it runs PreflightTask in the background with a ResultHandler. Otherwise,
     * while the code is incomplete, it rebuilds the suggestion cards. The action button status is
     * refreshed either way.
     */
    @Override
    public final void onShown() {
        if (this.popularCodes.isEmpty()) {
            Dispatcher.runAsync(new PreflightTask(10), new ResultHandler(5, this));
        } else if (this.digits.length() < 4) {
            this.resultsBox.removeAllViews();
            this.refreshSuggestions();
        }
        this.updateActionStatus();
    }

    /**
     * No-op on an empty buffer. Otherwise it drops one character, forgets any result and bumps
     * searchId, so the token handed to an earlier search no longer equals the current one. The
     * slots, confirm key and suggestions are then redrawn with the results box emptied.
     */
    public final void deleteLastDigit() {
        if (this.digits.length() == 0) {
            return;
        }
        StringBuilder typed = this.digits;
        typed.setLength(typed.length() - 1);
        this.result = null;
        this.lookupFailed = false;
        ++this.searchId;
        this.updateSlots(false);
        this.updateConfirmKey();
        this.resultsBox.removeAllViews();
        this.refreshSuggestions();
    }

    /**
     * True for any keyboard key and for the delete, clear and confirm keys; null is never an
     * action view.
     */
    public final boolean isKeyboardKey(View view) {
        return view != null && (kotlin.collections.CollectionsKt.contains(this.keyViews.values(), view) || view == this.deleteKey || view == this.clearKey || view == this.confirmKey);
    }

    /**
     * Takes a fresh token and replaces the results box content with loading dots and a searching
     * line for the code. It then runs RemoteTask for the code asynchronously, with AppCardBinder
     * receiving the token and the code.
     */
    public final void startSearch() {
        StringBuilder typed = this.digits;
        String code = typed.toString();
        int searchToken = ++this.searchId;
        this.lookupFailed = false;
        FrameLayout results = this.resultsBox;
        results.removeAllViews();
        MainActivity mainActivity = this.activity;
        LinearLayout loadingColumn = AppUtils.verticalLayoutAuto(mainActivity, 18, 2);
        loadingColumn.setPadding(AppUtils.dpToPx(4), AppUtils.dpToPx(8), 0, 0);
        loadingColumn.addView(new LoadingDotsView(mainActivity));
        loadingColumn.addView(AppUtils.createText(this.activity, "正在查找 " + code, 22, Theme.colorDivider, null, 24));
        results.addView(loadingColumn);
        Dispatcher.runAsync(new RemoteTask(code, 1), new AppCardBinder(searchToken, this, code, 0));
    }

    /**
     * Appends a section title to the recent list, indented 20 dp, with the given top margin in dp
     * and 6 dp below.
     */
    public static final void addHeader(CodeLookupPanel panel, String title, int topMargin) {
        LinearLayout column = panel.suggestionList;
        TextView header = AppUtils.createText(panel.activity, title, 20, Theme.colorDivider, FontWeight.MED, 16);
        LinearLayout.LayoutParams headerParams = AppUtils.linearParams(0, 0, 7);
        headerParams.leftMargin = AppUtils.dpToPx(20);
        headerParams.topMargin = AppUtils.dpToPx(topMargin);
        headerParams.bottomMargin = AppUtils.dpToPx(6);
        column.addView(header, headerParams);
    }

    /**
     * Appends one focusable card to the recent list; clicking it sends the card's code through
     * PresetClickListener kind 1. A null rank leaves out the rank column, and a null appInfo
     * leaves out the icon and skips loading it.
     */
    public static final void addAppCard(CodeLookupPanel panel, String rank, String code, String name, AppInfo appInfo) {
        ImageView icon = new ImageView(panel.activity);
        AppUtils.enableOutlineClip(icon);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setBackground(Theme.createRoundedDrawable(Theme.colorBackground, 12, 0));
        if (appInfo != null) {
            AppIconLoader.loadAppIcon(appInfo, new ImageSetter(icon, 6));
        }
        MainActivity mainActivity = panel.activity;
        LinearLayout card = AppUtils.horizontalLayoutAuto(mainActivity, 14, 2);
        LayoutUtils.setPaddingScaled(9, card, AppUtils.dpToPx(16), AppUtils.dpToPx(9), AppUtils.dpToPx(18));
        // rank must be a decimal number, since Integer.parseInt throws otherwise;
        // refreshSuggestions only passes 1, 2, 3 and so on.
        if (rank != null) {
            // The top three ranks are highlighted.
            int rankColor = Integer.parseInt(rank) <= 3 ? Theme.colorHighlight : Theme.colorDivider;
            TextView rankView = AppUtils.createText(panel.activity, rank, 21, rankColor, FontWeight.BOLD, 16);
            // Tabular figures are applied only when SdkVersion.supportsLollipop is set.
            if (SdkVersion.supportsLollipop) {
                ViewStyles.enableTabularNumbers(rankView);
            }
            rankView.setGravity(Gravity.CENTER);
            card.addView(rankView, AppUtils.linearParams(AppUtils.dpToPx(24), -2, 4));
        }
        if (appInfo != null) {
            card.addView(icon, AppUtils.linearParams(AppUtils.dpToPx(44), AppUtils.dpToPx(44), 4));
        }
        LinearLayout textColumn = AppUtils.verticalLayoutAuto(mainActivity, 2, 2);
        TextView nameView = AppUtils.createText(panel.activity, name, 21, Theme.colorAccent, FontWeight.MED, 16);
        textColumn.addView(nameView);
        TextView codeView = AppUtils.createStyledText(panel.activity, code, 19, Theme.colorOutline, FontWeight.MED, 0.12f);
        if (SdkVersion.supportsLollipop) {
            ViewStyles.enableTabularNumbers(codeView);
        }
        textColumn.addView(codeView);
        // Zero width with weight 1 lets the name column take the space left after the rank and
        // icon.
        card.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        AppUtils.applyFocusStyle(card, TileSpecs.createDefaultSpec(16, 1.04f, 0, null, 24));
        card.setOnClickListener(new PresetClickListener(panel, code, 1));
        LinearLayout.LayoutParams cardParams = AppUtils.linearParams(-1, -2, 4);
        panel.suggestionList.addView(card, cardParams);
    }

    /**
     * Rebuilds the left column from two sources: recent entries from Prefs through CollectionsKt.take, and
     * popular entries from popularCodes. Popular entries whose code matches a recent one are skipped.
     * The popular count passed to CollectionsKt.take is 5 minus the recent count, so two recent entries
     * leave 3. When both are empty the column stays cleared with no header.
     */
    public final void refreshSuggestions() {
        this.suggestionList.removeAllViews();
        List recent = kotlin.collections.CollectionsKt.take(Prefs.recentChannels(), 2);
        ArrayList popular = new ArrayList();
        // Popular codes that were entered recently are shown only once.
        for (Object entry : this.popularCodes) {
            JSONObject json = (JSONObject) entry;
            boolean isRecent = false;
            if (!recent.isEmpty()) {
                for (Object recentEntry : recent) {
                    // A recent entry's first field holds the code that is compared with the popular
                    // entry's code string.
                    if (Intrinsics.areEqual(((Pair) recentEntry).getFirst(), json.optString("code"))) {
                        isRecent = true;
                        break;
                    }
                }
            }
            if (isRecent) continue;
            popular.add(entry);
        }
        List popularShown = kotlin.collections.CollectionsKt.take(popular, 5 - recent.size());
        if (recent.isEmpty() && popularShown.isEmpty()) {
            return;
        }
        if (!recent.isEmpty()) {
            CodeLookupPanel.addHeader(this, "最近输入", 0);
            for (Object item : recent) {
                Pair entry = (Pair) item;
                String code = (String) entry.getFirst();
                String title = (String) entry.getSecond();
                Object match = null;
                // A recent card borrows its icon from the popular entry with the same code; when
                // none matches, parseAppList is given null.
                for (Object recentEntry : this.popularCodes) {
                    if (!Intrinsics.areEqual(((JSONObject) recentEntry).optString("code"), code)) continue;
                    match = recentEntry;
                    break;
                }
                JSONObject matchJson = (JSONObject) match;
                AppInfo appInfo = (AppInfo) kotlin.collections.CollectionsKt.firstOrNull(AppUtils.parseAppList(matchJson != null ? matchJson.optJSONArray("apps") : null));
                CodeLookupPanel.addAppCard(this, null, code, title, appInfo);
            }
        }
        if (!popularShown.isEmpty()) {
            // The popular header gets 18 dp of top space only when the recent section sits above
            // it.
            CodeLookupPanel.addHeader(this, "热门口令", recent.isEmpty() ? 0 : 18);
            int index = 0;
            for (Object entry : popularShown) {
                JSONObject json = (JSONObject) entry;
                // Ranks count from 1 in list order.
                String rank = String.valueOf(index + 1);
                String code = json.optString("code");
                String name = json.optString("name");
                AppInfo appInfo = (AppInfo) kotlin.collections.CollectionsKt.firstOrNull(AppUtils.parseAppList(json.optJSONArray("apps")));
                CodeLookupPanel.addAppCard(this, rank, code, name, appInfo);
                ++index;
            }
        }
    }

    /**
     * Redraws all four slots from the buffer. Slot i is filled when i < length and current when i
     * == length. With "12", slots 0 and 1 show characters, slot 2 gets the cursor and slot 3 only
     * its line; with four characters no slot is current and no cursor runs. error paints every
     * line and character in the warning color and turns off the pop.
     */
    public final void updateSlots(boolean error) {
        // The previous cursor animator repeats forever, so it is cancelled before its view is
        // removed.
        ObjectAnimator previous = this.cursorAnimator;
        if (previous != null) {
            previous.cancel();
        }
        int index = 0;
        for (FrameLayout slot : this.slotViews) {
            slot.removeAllViews();
            slot.setBackground(null);
            boolean filled = index < this.digits.length();
            boolean current = index == this.digits.length();
            // Line color is warning on error, a fixed color for the current slot, and accent at
            // alpha 51 for filled or 26 for empty slots; the line is 5 dp tall for the current
            // slot or on error, otherwise 3 dp.
            int lineColor = error ? Theme.colorWarning : (current ? -675285 : (filled ? Theme.withAlpha(Theme.colorAccent, 51) : Theme.withAlpha(Theme.colorAccent, 26)));
            View line = new View(this.activity);
            line.setBackground(Theme.createRoundedDrawable(lineColor, 2, 0));
            slot.addView(line, new FrameLayout.LayoutParams(-1, AppUtils.dpToPx(current || error ? 5 : 3), Gravity.BOTTOM));
            if (filled) {
                String character = String.valueOf(this.digits.charAt(index));
                int textColor = error ? Theme.colorWarning : Theme.colorAccent;
                TextView charView = AppUtils.createText(this.activity, character, 140, textColor, FontWeight.LIGHT, 16);
                if (SdkVersion.supportsLollipop) {
                    ViewStyles.enableTabularNumbers(charView);
                }
                charView.setGravity(Gravity.CENTER);
                charView.setIncludeFontPadding(false);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
                layoutParams.bottomMargin = AppUtils.dpToPx(14);
                slot.addView(charView, layoutParams);
                // The slot that was just filled pops briefly.
                if (!error && index == this.digits.length() - 1) {
                    // Only the last filled slot, index length - 1, scales 0.92 to 1.03 to 1.0 over
                    // 220 ms.
                    AnimatorSet pop = new AnimatorSet();
                    pop.playTogether(ObjectAnimator.ofFloat(slot, View.SCALE_X, new float[]{0.92f, 1.03f, 1.0f}),
                            ObjectAnimator.ofFloat(slot, View.SCALE_Y, new float[]{0.92f, 1.03f, 1.0f}));
                    pop.setDuration(220L);
                    pop.start();
                }
            } else if (current) {
                // Blinking cursor in the next empty slot.
                View cursor = new View(this.activity);
                // Keyframes 1, 1, 0, 0 spread evenly over 1050 ms keep the cursor visible for
                // about 350 ms, fade it out over the next 350 ms and keep it hidden for the last
                // 350 ms, repeating without end.
                cursor.setBackground(Theme.createRoundedDrawable(Theme.colorAccent, 2, 0));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(4), AppUtils.dpToPx(104), Gravity.CENTER);
                layoutParams.bottomMargin = AppUtils.dpToPx(14);
                slot.addView(cursor, layoutParams);
                ObjectAnimator blink = ObjectAnimator.ofFloat(cursor, View.ALPHA, new float[]{1.0f, 1.0f, 0.0f, 0.0f});
                blink.setDuration(1050L);
                blink.setRepeatCount(-1);
                blink.start();
                this.cursorAnimator = blink;
            }
            ++index;
        }
    }

    /**
     * Picks one of three labels: fewer than four characters, four without a result, and four with
     * a result. A complete code gets accent text and the bordered focus style; an incomplete one
     * gets divider text and a flat overlay tile.
     */
    public final void updateConfirmKey() {
        boolean complete = this.digits.length() == 4;
        TextView key = this.confirmKey;
        key.setText(complete && this.result != null ? "查看结果" : complete ? "查找" : "确定");
        key.setTag(R.id.tag_color, null);
        if (complete) {
            key.setTextColor(Theme.colorAccent);
            AppUtils.applyFocusStyle(key, TileSpecs.createPrimaryButtonSpec(18, 1.06f));
        } else {
            key.setTextColor(Theme.colorDivider);
            Integer cornerRadius = 18;
            AppUtils.applyFocusStyle(key, new TileSpec(new GradientSupplier(Theme.colorOverlayLow, cornerRadius, 2), new BackgroundTask(6, cornerRadius), 1.06f, Integer.valueOf(12), null, 32));
        }
        // If the key already has focus, it is repainted at once with the accent fill and the icon
        // text color.
        if (key.isFocused()) {
            key.setBackground(Theme.createRoundedDrawable(Theme.colorAccent, 18, 0));
            key.setTextColor(Theme.colorIcon);
        }
    }

    /**
     * Accepts one character, upper-cased with Locale.ROOT and kept only if it is in the
     * 34-character alphabet, so any other input is dropped silently. A character arriving when
     * four are already entered starts a new code, e.g. "AB12" then "c" leaves "C". The fourth
     * character triggers startSearch and leaves the suggestion column untouched; shorter codes
     * empty the results box and rebuild the suggestions.
     */
    public final void appendDigit(String ch) {
        String upper = ch.toUpperCase(Locale.ROOT);
        // O and I are read as 0 and 1.
        String normalized = kotlin.text.StringsKt.replace(kotlin.text.StringsKt.replace(upper, "O", "0", false), "I", "1", false);
        // The check list has the same 34 characters as the keyboard, ordered from 0 instead of 1.
        ArrayList<String> alphabet = new ArrayList<>(34);
        for (int i = 0; i < 34; ++i) {
            char symbol = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ".charAt(i);
            alphabet.add(String.valueOf(symbol));
        }
        if (!alphabet.contains(normalized)) {
            return;
        }
        if (this.digits.length() >= 4) {
            this.digits.setLength(0);
            this.result = null;
            this.lookupFailed = false;
        }
        StringBuilder typed = this.digits.append(normalized);
        this.lookupFailed = false;
        this.updateSlots(false);
        this.updateConfirmKey();
        if (typed.length() == 4) {
            this.startSearch();
            return;
        }
        this.resultsBox.removeAllViews();
        this.refreshSuggestions();
    }

    /**
     * Returns early unless actionButton is set, a result is held and the code is complete. It
     * counts unfinished installer tasks whose packageName equals a selected app's pkg, apps whose
     * versionState is SAME or NEWER as installed, and apps that are OLDER as updatable.
     */
    public final void updateActionStatus() {
        TextView button = this.actionButton;
        if (button == null || this.result == null || this.digits.length() < 4) {
            return;
        }
        Object apps = this.resultApps;
        List tasks = Installer.getTasks();
        int activeCount = 0;
        if (!tasks.isEmpty()) {
            for (Object t : tasks) {
                DownloadTask task = (DownloadTask) t;
                // Each unfinished task counts at most once, because the inner loop breaks on its
                // first matching app.
                if (task.isFinished() || apps != null && ((Collection) apps).isEmpty()) continue;
                for (Object item : (Iterable) apps) {
                    if (((AppInfo) item).pkg.equals(task.packageName())) {
                        ++activeCount;
                        break;
                    }
                }
            }
        }
        int installedCount = 0;
        if (apps == null || !((Collection) apps).isEmpty()) {
            for (Object item : (Iterable) apps) {
                UpdateState updateState = PackageUtils.versionState((AppInfo) item);
                if (updateState == UpdateState.SAME || updateState == UpdateState.NEWER) {
                    ++installedCount;
                }
            }
        }
        int updateCount = 0;
        if (apps == null || !((Collection) apps).isEmpty()) {
            for (Object item : (Iterable) apps) {
                if (PackageUtils.versionState((AppInfo) item) == UpdateState.OLDER) {
                    ++updateCount;
                }
            }
        }
        List appsList = (List) apps;
        // The highlight color is used only when nothing is installing and not every app is
        // installed.
        AppUtils.setAdaptiveTextColor(button, activeCount <= 0 && installedCount != appsList.size() ? Theme.colorHighlight : Theme.colorSuccess);
        // Label priority: installing, empty list, all installed, every app either installed or
        // updatable with at least one update, some installed, none. E.g. three apps with one
        // installed and no tasks or updates give the partial label with 1 and 3 - 1 = 2.
        button.setText(activeCount > 0 ? "正在安装 · 查看进度" : appsList.isEmpty() ? "查看详情" : installedCount == appsList.size() ? (appsList.size() == 1 ? "✓ 已安装 · 打开" : "✓ 已全部安装 · 查看") : updateCount > 0 && installedCount + updateCount == appsList.size() ? "↻ 有 " + updateCount + " 个可更新" : installedCount > 0 ? "已装 " + installedCount + " 个 · 继续安装其余 " + (appsList.size() - installedCount) + " 个" : "查看并安装");
    }

    /**
     * Searches depth-first in child order. It returns the view itself when that view is focusable
     * and shown, otherwise the first such descendant, or null when there is none.
     */
    public static View findFocusable(View view) {
        if (view.isFocusable() && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = viewGroup.getChildAt(i);
                View found = CodeLookupPanel.findFocusable(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Walks up the getParent chain and counts the group itself as a match; a null view yields
     * false.
     */
    public static boolean isDescendant(View view, ViewGroup viewGroup) {
        Object node = view;
        while (node instanceof View) {
            if (node == viewGroup) return true;
            node = ((View) node).getParent();
        }
        return false;
    }
}
