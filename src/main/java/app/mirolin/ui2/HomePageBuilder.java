/*
 * Turns a loaded result into screen changes on an AppListPage, and the mode picks which result it
 * handles. In mode 0, a payload that is not a Failure is treated as a JSONObject and opened in an
 * InstallDetailView overlay on the host's activity. Any other mode rebuilds host.listLayout from
 * the home payload: a header, an optional hero bundle, a row of scene collections, a ranking row
 * and one grid per section. It registers each status TextView in the host's row lists and then
 * calls host.updateBundleStates once. On failure either branch shows the Throwable's message, and
 * the home branch swaps the whole list for an error screen with a retry button.
 */
package app.mirolin.ui2;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolin.MainActivity;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.LayoutUtils;
import app.mirolin.ui.PreflightTask;
import ui.SdkVersion;
import ui.Theme;
import ui.TileSpec;
import ui.TileSpecs;
import ui.FontWeight;
import app.network.AppInfo;
import app.network.ViewStyles;
import install.InstallDetailView;
import install.SettingsClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import kotlin.Pair;
import kotlin.Result.Failure;
import base.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements Function1 through invoke(Object); one class serves two callbacks, and the mode given at
 * construction tells them apart.
 */
public final class HomePageBuilder implements Function1 {
    /**
     * Chooses the branch in invoke: 0 takes the detail payload and any other value takes the home
     * payload.
     */
    public final int mode;
    /**
     * Page whose views, row lists and contentView are rewritten on every call to invoke, so a
     * builder stays bound to one page for its lifetime.
     */
    public final AppListPage host;

    public HomePageBuilder(AppListPage host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final Object invoke(Object result) {
        MainActivity mainActivity;
        AppListPage host = this.host;
        switch (this.mode) {
            case 0:
                Object openValue = ((Result) result).value;
                // Only a non-Failure payload is cast to JSONObject; the overlay title is always
                // "装机必备", whatever the payload holds.
                if (!(openValue instanceof Failure)) {
                    JSONObject details = (JSONObject) openValue;
                    MainActivity activity = host.activity;
                    activity.pushOverlay(new InstallDetailView(activity, details, "装机必备"));
                }
                // Checked apart from the success branch: when a Throwable comes back, its message
                // is shown for 2800 ms, and "打开失败" is used if the message is null.
                Throwable error = Result.exceptionOrNull(openValue);
                if (error != null) {
                    mainActivity = host.activity;
                    String message = error.getMessage();
                    if (message == null) {
                        message = "打开失败";
                    }
                    mainActivity.showMessage(message, 2800L);
                    break;
                } else {
                    return Unit.INSTANCE;
                }
            default:
                Object homeValue = ((Result) result).value;
                if (!(homeValue instanceof Failure)) {
                    JSONObject home = (JSONObject) homeValue;
                    // Marks the page as loaded before any views are built, so it is set even when
                    // the payload has no hero, collections, rank or sections.
                    host.initialized = true;
                    ViewGroup content = host.listLayout;
                    // Everything from a previous build is dropped first: the views, the lists that
                    // pair apps with their status TextViews, and contentView. A reload therefore
                    // never leaves entries pointing at detached views or keeps a stale focus
                    // target.
                    content.removeAllViews();
                    host.appRows.clear();
                    host.bundleRows.clear();
                    host.contentView = null;
                    MainActivity activity = host.activity;
                    LinearLayout headerRow = AppUtils.horizontalLayoutAuto(activity, 22, 2);
                    // The large title and the smaller subtitle line up along their bottom edges.
                    headerRow.setGravity(Gravity.BOTTOM);
                    headerRow.addView(AppUtils.createText(host.activity, "装机必备", 52, Theme.colorAccent, FontWeight.LIGHT, 16));
                    headerRow.addView(AppUtils.createText(host.activity, "官方渠道下载 · 人工审核 · 每个应用都有口令", 22, Theme.colorDivider, null, 24));
                    content.addView(headerRow);
                    // The hero block is optional; without a "hero" object the page goes straight
                    // from the header to the collections.
                    JSONObject heroObject = home.optJSONObject("hero");
                    if (heroObject != null) {
                        ArrayList<AppInfo> bundleApps = AppUtils.parseAppList(heroObject.optJSONArray("apps"));
                        // The status text starts empty and is paired with the hero's apps in
                        // host.bundleRows before host.updateBundleStates runs at the end of the
                        // build.
                        TextView heroStatusText = AppUtils.createText(host.activity, "", 21, Theme.colorAccent, FontWeight.MED, 16);
                        if (SdkVersion.supportsLollipop) {
                            ViewStyles.enableTabularNumbers(heroStatusText);
                        }
                        host.bundleRows.add(new Pair(bundleApps, heroStatusText));
                        LinearLayout iconGrid = AppUtils.verticalLayoutAuto(activity, 16, 2);
                        // Each inner list returned here becomes one horizontal row of icons built
                        // at size 92, and the rows stack in iconGrid, which ends up at the
                        // right of the hero card.
                        List<List<AppInfo>> chunkRows = CollectionsKt.chunked(CollectionsKt.take(bundleApps, 8), 4);
                        for (List<AppInfo> chunk : chunkRows) {
                            LinearLayout iconRow = AppUtils.horizontalLayoutAuto(activity, 16, 2);
                            Iterator iconIterator = chunk.iterator();
                            while (iconIterator.hasNext()) {
                                iconRow.addView(host.createIconView((AppInfo) iconIterator.next(), 92, 24));
                            }
                            iconGrid.addView(iconRow);
                        }
                        // The hero card puts the text column on the left, taking all free width
                        // (width 0, weight 1), and the icon grid on the right. Child clipping is
                        // off so children may draw past the card's bounds.
                        LinearLayout heroContentLayout = AppUtils.horizontalLayoutAuto(activity, 0, 2);
                        LayoutUtils.setPaddingScaled(48, heroContentLayout, AppUtils.dpToPx(56), AppUtils.dpToPx(48), AppUtils.dpToPx(56));
                        heroContentLayout.setClipChildren(false);
                        ViewGroup textColumn = AppUtils.verticalLayoutAuto(activity, 0, 2);
                        ViewGroup recommendRowLayout = AppUtils.horizontalLayoutAuto(activity, 14, 2);
                        TextView recommendBadgeText = AppUtils.createText(host.activity, "本周推荐", 21, -14935010, FontWeight.MED, 16);
                        recommendBadgeText.setBackground(Theme.createRoundedDrawable(-675285, 999, 0));
                        recommendBadgeText.setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(6), AppUtils.dpToPx(16), AppUtils.dpToPx(6));
                        recommendRowLayout.addView(recommendBadgeText);
                        recommendRowLayout.addView(AppUtils.createText(host.activity, "口令", 22, Theme.colorOutline, null, 24));
                        String heroCodeText = heroObject.optString("code");
                        // Tabular number styling is applied here and on every other numeric text
                        // only when SdkVersion.supportsLollipop is set; on older devices the text
                        // is left as created.
                        TextView heroCodeView = AppUtils.createStyledText(host.activity, heroCodeText, 30, Theme.colorAccent, FontWeight.BOLD, 0.16f);
                        if (SdkVersion.supportsLollipop) {
                            ViewStyles.enableTabularNumbers(heroCodeView);
                        }
                        recommendRowLayout.addView(heroCodeView);
                        textColumn.addView(recommendRowLayout);
                        String heroNameText = heroObject.optString("name");
                        TextView heroNameView = AppUtils.createText(host.activity, heroNameText, 58, Theme.colorAccent, FontWeight.MED, 16);
                        LinearLayout.LayoutParams heroNameParams = AppUtils.linearParams(0, 0, 7);
                        heroNameParams.topMargin = AppUtils.dpToPx(22);
                        textColumn.addView(heroNameView, heroNameParams);
                        String taglineText = heroObject.optString("tagline");
                        // optString returns "" for a missing key, so an absent or empty tagline
                        // falls back to a count; for example, 6 apps give "6 个应用，一次装好".
                        if (taglineText.length() == 0) {
                            taglineText = bundleApps.size() + " 个应用，一次装好";
                        }
                        TextView heroTaglineView = AppUtils.createText(host.activity, taglineText, 25, Theme.colorOutline, null, 24);
                        // At most two lines at 1.25x line spacing with no ellipsis, inside a box
                        // 760 dp wide.
                        heroTaglineView.setMaxLines(2);
                        heroTaglineView.setEllipsize(null);
                        heroTaglineView.setLineSpacing(0.0f, 1.25f);
                        LinearLayout.LayoutParams taglineParams = AppUtils.linearParams(AppUtils.dpToPx(760), -2, 4);
                        taglineParams.topMargin = AppUtils.dpToPx(12);
                        textColumn.addView(heroTaglineView, taglineParams);
                        LinearLayout statsRowLayout = AppUtils.horizontalLayoutAuto(activity, 20, 2);
                        int appCount = bundleApps.size();
                        // Apps whose size is 0 or less are filtered out. With sizes 120, 80 and 0
                        // the counts differ (2 vs 3), so the label is "官方渠道"; sizes 120 and 80
                        // alone give formatSize(200). An empty bundle also gets "官方渠道".
                        ArrayList<AppInfo> sizedApps = new ArrayList<>();
                        for (AppInfo bundleApp : bundleApps) {
                            if (bundleApp.size > 0L) {
                                sizedApps.add(bundleApp);
                            }
                        }
                        String sizeText;
                        // The total size is shown only when every app in the bundle reports one
                        if (sizedApps.size() == bundleApps.size() && !sizedApps.isEmpty()) {
                            long totalSize = 0L;
                            for (AppInfo sizedApp : sizedApps) {
                                totalSize += sizedApp.size;
                            }
                            sizeText = AppUtils.formatSize(totalSize);
                        } else {
                            sizeText = "官方渠道";
                        }
                        // The stats line joins the count, the size label and the creator, for
                        // example "6 个应用 · <size> · X整理"; a missing creator leaves only "整理".
                        // heroStatusText follows in the same row.
                        TextView statsText = AppUtils.createText(host.activity, appCount + " 个应用 · " + sizeText + " · " + heroObject.optString("creator") + "整理", 21, Theme.colorDivider, null, 24);
                        if (SdkVersion.supportsLollipop) {
                            ViewStyles.enableTabularNumbers(statsText);
                        }
                        statsRowLayout.addView(statsText);
                        statsRowLayout.addView(heroStatusText);
                        LinearLayout.LayoutParams statsParams = AppUtils.linearParams(0, 0, 7);
                        statsParams.topMargin = AppUtils.dpToPx(30);
                        textColumn.addView(statsRowLayout, statsParams);
                        heroContentLayout.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        heroContentLayout.addView(iconGrid);
                        // The hero card has its own focus spec with a 1.025f scale, and a click
                        // passes the hero's "code" to host.loadSection through CodeClickListener
                        // kind 0.
                        AppUtils.applyFocusStyle(heroContentLayout, new TileSpec(new PreflightTask(12), new PreflightTask(13), 1.025f, Integer.valueOf(20), null, 48));
                        heroContentLayout.setOnClickListener(new CodeClickListener(host, heroObject, 0));
                        // The hero is the first tile to become contentView. Collection and section
                        // tiles claim it only while it is still null, and rank tiles never do.
                        host.contentView = heroContentLayout;
                        LinearLayout.LayoutParams heroLayoutParams = AppUtils.linearParams(-1, -2, 4);
                        heroLayoutParams.topMargin = AppUtils.dpToPx(34);
                        content.addView(heroContentLayout, heroLayoutParams);
                    }
                    JSONObject heroObjectJson = home.optJSONObject("hero");
                    // The hero is looked up again so that heroCode is null whenever there is no
                    // hero object.
                    String heroCode = heroObjectJson != null ? heroObjectJson.optString("code") : null;
                    List<JSONObject> collectionsList = AppUtils.toJsonObjectList(home.optJSONArray("collections"));
                    ArrayList<JSONObject> collectionsFiltered = new ArrayList<>();
                    // Each collection's code is tested with Intrinsics.areEqual against heroCode,
                    // and those for which it returns true are left out. If all are left out, the
                    // "场景合集" heading and row are skipped entirely.
                    for (Object collection : collectionsList) {
                        if (!Intrinsics.areEqual(((JSONObject) collection).optString("code"), heroCode)) {
                            collectionsFiltered.add((JSONObject) collection);
                        }
                    }
                    if (!collectionsFiltered.isEmpty()) {
                        host.addTitledRow(52, "场景合集", "一个口令装好一整套");
                        LinearLayout collectionRowLayout = host.createRow(28);
                        for (JSONObject collectionObject : collectionsFiltered) {
                            ArrayList<AppInfo> collectionApps = AppUtils.parseAppList(collectionObject.optJSONArray("apps"));
                            TextView collectionStatusText = AppUtils.createText(host.activity, "", 19, Theme.colorOutline, FontWeight.MED, 16);
                            if (SdkVersion.supportsLollipop) {
                                ViewStyles.enableTabularNumbers(collectionStatusText);
                            }
                            // Same pairing as the hero: each collection's apps go with its empty
                            // status text, in the order the tiles are built.
                            host.bundleRows.add(new Pair(collectionApps, collectionStatusText));
                            LinearLayout collectionItemLayout = AppUtils.verticalLayoutAuto(activity, 0, 2);
                            collectionItemLayout.setPadding(AppUtils.dpToPx(32), AppUtils.dpToPx(28), AppUtils.dpToPx(32), AppUtils.dpToPx(26));
                            ViewGroup collectionTitleLayout = new FrameLayout(activity);
                            String collectionCode = collectionObject.optString("code");
                            TextView collectionCodeView = AppUtils.createStyledText(host.activity, collectionCode, 24, Theme.colorAccent, FontWeight.BOLD, 0.14f);
                            if (SdkVersion.supportsLollipop) {
                                ViewStyles.enableTabularNumbers(collectionCodeView);
                            }
                            // A FrameLayout stacks the code at start-centre and the status text at
                            // end-centre on one line.
                            collectionTitleLayout.addView(collectionCodeView, new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.CENTER_VERTICAL));
                            collectionTitleLayout.addView(collectionStatusText, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL));
                            collectionItemLayout.addView(collectionTitleLayout, AppUtils.linearParams(-1, -2, 4));
                            String collectionName = collectionObject.optString("name");
                            TextView collectionNameText = AppUtils.createText(host.activity, collectionName, 34, Theme.colorAccent, FontWeight.MED, 16);
                            LinearLayout.LayoutParams collectionNameParams = AppUtils.linearParams(0, 0, 7);
                            collectionNameParams.topMargin = AppUtils.dpToPx(14);
                            collectionItemLayout.addView(collectionNameText, collectionNameParams);
                            String collectionDesc = collectionObject.optString("tagline");
                            // With no tagline the description names the creator, for example
                            // "由「X」整理", and it becomes "由「」整理" when the creator is missing too.
                            if (collectionDesc.length() == 0) {
                                collectionDesc = LayoutUtils.concat3("由「", collectionObject.optString("creator"), "」整理");
                            }
                            TextView collectionDescText = AppUtils.createText(host.activity, collectionDesc, 20, Theme.colorOutline, null, 24);
                            LinearLayout.LayoutParams descParams = AppUtils.linearParams(-1, -2, 4);
                            descParams.topMargin = AppUtils.dpToPx(6);
                            collectionItemLayout.addView(collectionDescText, descParams);
                            LinearLayout iconsLayout = AppUtils.horizontalLayoutAuto(activity, 12, 2);
                            // The icon strip is built from CollectionsKt.take(collectionApps, 5). A bundle
                            // with more than five apps also gets a "+N" square where N is the size
                            // minus 5; for example, 8 apps show "+3" in a 64 x 64 dp box.
                            Iterator appIterator = CollectionsKt.take(collectionApps, 5).iterator();
                            while (appIterator.hasNext()) {
                                iconsLayout.addView(host.createIconView((AppInfo) appIterator.next(), 64, 18));
                            }
                            if (collectionApps.size() > 5) {
                                StringBuilder more = new StringBuilder("+");
                                more.append(collectionApps.size() > 5 ? collectionApps.size() - 5 : "");
                                TextView moreText = AppUtils.createText(host.activity, more.toString(), 20, Theme.colorOutline, FontWeight.BOLD, 16);
                                if (SdkVersion.supportsLollipop) {
                                    ViewStyles.enableTabularNumbers(moreText);
                                }
                                moreText.setGravity(Gravity.CENTER);
                                moreText.setBackground(Theme.createRoundedDrawable(Theme.colorOverlayLow, 18, 0));
                                iconsLayout.addView(moreText, AppUtils.linearParams(AppUtils.dpToPx(Integer.valueOf(64)), AppUtils.dpToPx(Integer.valueOf(64)), 4));
                            }
                            LinearLayout.LayoutParams iconsParams = AppUtils.linearParams(0, 0, 7);
                            iconsParams.topMargin = AppUtils.dpToPx(22);
                            collectionItemLayout.addView(iconsLayout, iconsParams);
                            AppUtils.applyFocusStyle(collectionItemLayout, TileSpecs.createDefaultSpec(32, 1.045f, 0, null, 28));
                            // A click sends this collection's "code" to host.loadSection through
                            // CodeClickListener kind 1.
                            collectionItemLayout.setOnClickListener(new CodeClickListener(host, collectionObject, 1));
                            if (host.contentView == null) {
                                host.contentView = collectionItemLayout;
                            }
                            LinearLayout.LayoutParams collectionItemParams = AppUtils.linearParams(AppUtils.dpToPx(Integer.valueOf(520)), -2, 4);
                            // Every collection tile is 520 dp wide and goes into one horizontal
                            // row, which addBleedRow adds to the page after the loop.
                            collectionRowLayout.addView(collectionItemLayout, collectionItemParams);
                        }
                        host.addBleedRow(collectionRowLayout);
                    }
                    // Each rank entry carries an "apps" array, and only the element that
                    // CollectionsKt.firstOrNull returns from it is shown; an entry where that is
                    // null gets no tile.
                    List<JSONObject> rankObjects = AppUtils.toJsonObjectList(home.optJSONArray("rank"));
                    if (!rankObjects.isEmpty()) {
                        host.addTitledRow(34, "热门榜", "按 MiroLin 用户的实际安装排序");
                        LinearLayout rankRowLayout = host.createRow(22);
                        int rankCounter = 0;
                        Iterator rankIterator = rankObjects.iterator();
                        while (rankIterator.hasNext()) {
                            Object next = rankIterator.next();
                            // The position is taken before the null check and carried forward
                            // either way, so numbers follow each entry's place in "rank". If the
                            // second entry yields no app, the tiles read 1, 3, 4.
                            int rankPosition = rankCounter + 1;
                            if (rankCounter < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            AppInfo rankApp = (AppInfo) CollectionsKt.firstOrNull(AppUtils.parseAppList(((JSONObject) next).optJSONArray("apps")));
                            if (rankApp != null) {
                                LinearLayout rankItemLayout = AppUtils.horizontalLayoutAuto(activity, 18, 2);
                                LayoutUtils.setPaddingScaled(20, rankItemLayout, AppUtils.dpToPx(22), AppUtils.dpToPx(20), AppUtils.dpToPx(26));
                                // Positions 1 to 3 are drawn in colorHighlight and later ones in
                                // colorDivider.
                                TextView rankIndexText = AppUtils.createText(host.activity, String.valueOf(rankPosition), 52, rankPosition <= 3 ? Theme.colorHighlight : Theme.colorDivider, FontWeight.BOLD, 16);
                                if (SdkVersion.supportsLollipop) {
                                    ViewStyles.enableTabularNumbers(rankIndexText);
                                }
                                rankIndexText.setGravity(Gravity.CENTER);
                                rankIndexText.setEllipsize(null);
                                rankItemLayout.addView(rankIndexText, AppUtils.linearParams(AppUtils.dpToPx(Integer.valueOf(54)), -2, 4));
                                rankItemLayout.addView(host.createIconView(rankApp, 76, 20));
                                ViewGroup rankTextLayout = AppUtils.verticalLayoutAuto(activity, 4, 2);
                                rankTextLayout.addView(AppUtils.createText(host.activity, rankApp.name, 24, Theme.colorAccent, FontWeight.MED, 16));
                                String rankCodeText = "口令 " + rankApp.code;
                                TextView rankCodeTextView = AppUtils.createStyledText(host.activity, rankCodeText, 20, Theme.colorOutline, FontWeight.MED, 0.06f);
                                if (SdkVersion.supportsLollipop) {
                                    ViewStyles.enableTabularNumbers(rankCodeTextView);
                                }
                                rankTextLayout.addView(rankCodeTextView);
                                rankItemLayout.addView(rankTextLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
                                AppUtils.applyFocusStyle(rankItemLayout, TileSpecs.createDefaultSpec(26, 1.05f, 0, null, 28));
                                // Rank tiles use AppClickListener kind 0, and each has a fixed
                                // size of 386 x 150 dp.
                                rankItemLayout.setOnClickListener(new AppClickListener(rankApp, host, 0));
                                LinearLayout.LayoutParams rankItemParams = AppUtils.linearParams(AppUtils.dpToPx(Integer.valueOf(386)), AppUtils.dpToPx(Integer.valueOf(150)), 4);
                                rankRowLayout.addView(rankItemLayout, rankItemParams);
                            }
                            rankCounter = rankPosition;
                        }
                        host.addBleedRow(rankRowLayout);
                    }
                    // Each section adds a heading with its app count, for example "12 个", then a
                    // grid of 382 x 250 dp tiles with four per row. An empty section still adds
                    // the heading and one empty row.
                    List<JSONObject> sectionObjects = AppUtils.toJsonObjectList(home.optJSONArray("sections"));
                    for (JSONObject sectionObject : sectionObjects) {
                        List<AppInfo> sectionApps = AppUtils.parseAppList(sectionObject.optJSONArray("apps"));
                        String sectionTitle = sectionObject.optString("title");
                        host.addTitledRow(34, sectionTitle, sectionApps.size() + " 个");
                        ViewGroup sectionRowLayout = host.createSectionRow();
                        int sectionCounter = 0;
                        Iterator sectionIterator = sectionApps.iterator();
                        while (sectionIterator.hasNext()) {
                            Object next = sectionIterator.next();
                            int sectionPosition = sectionCounter + 1;
                            if (sectionCounter < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            AppInfo sectionApp = (AppInfo) next;
                            // Starts empty and is paired with this app in host.appRows, in tile
                            // order, before updateBundleStates runs.
                            TextView sectionStatusText = AppUtils.createText(host.activity, "", 19, Theme.colorDivider, null, 24);
                            if (SdkVersion.supportsLollipop) {
                                ViewStyles.enableTabularNumbers(sectionStatusText);
                            }
                            host.appRows.add(new Pair(sectionApp, sectionStatusText));
                            TextView actionText = AppUtils.createText(host.activity, "OK 查看", 19, Theme.colorHighlight, FontWeight.MED, 16);
                            // The "OK 查看" hint starts fully transparent and is handed to the
                            // tile's focus spec through AlphaFadeCallback(actionText, 1).
                            actionText.setAlpha(0.0f);
                            LinearLayout sectionItemLayout = AppUtils.verticalLayoutAuto(activity, null, 3);
                            LayoutUtils.setPaddingScaled(22, sectionItemLayout, AppUtils.dpToPx(26), AppUtils.dpToPx(24), AppUtils.dpToPx(26));
                            LinearLayout topRowLayout = AppUtils.horizontalLayoutAuto(activity, 18, 2);
                            topRowLayout.addView(host.createIconView(sectionApp, 84, 22));
                            ViewGroup sectionTextLayout = AppUtils.verticalLayoutAuto(activity, 6, 2);
                            sectionTextLayout.addView(AppUtils.createText(host.activity, sectionApp.name, 26, Theme.colorAccent, FontWeight.MED, 16));
                            String sectionCodeText = "口令 " + sectionApp.code;
                            TextView sectionCodeTextView = AppUtils.createStyledText(host.activity, sectionCodeText, 21, Theme.colorOutline, FontWeight.MED, 0.06f);
                            if (SdkVersion.supportsLollipop) {
                                ViewStyles.enableTabularNumbers(sectionCodeTextView);
                            }
                            sectionTextLayout.addView(sectionCodeTextView);
                            topRowLayout.addView(sectionTextLayout, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            sectionItemLayout.addView(topRowLayout);
                            String sectionDesc = sectionApp.desc;
                            if (sectionDesc.length() == 0) {
                                sectionDesc = "已通过人工审核的电视端应用";
                            }
                            TextView sectionDescText = AppUtils.createText(host.activity, sectionDesc, 21, Theme.colorOutline, null, 24);
                            sectionDescText.setMaxLines(2);
                            sectionDescText.setEllipsize(TextUtils.TruncateAt.END);
                            sectionDescText.setLineSpacing(0.0f, 1.24f);
                            LinearLayout.LayoutParams sectionDescParams = AppUtils.linearParams(-1, -2, 4);
                            sectionDescParams.topMargin = AppUtils.dpToPx(16);
                            sectionItemLayout.addView(sectionDescText, sectionDescParams);
                            // The zero-height spacer with weight 1 takes the tile's leftover
                            // height, keeping the bottom bar at the bottom of the fixed 250 dp
                            // tile however long the description is.
                            sectionItemLayout.addView(new View(activity), new LinearLayout.LayoutParams(1, 0, 1.0f));
                            FrameLayout sectionBottomLayout = new FrameLayout(activity);
                            sectionBottomLayout.addView(sectionStatusText, new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.CENTER_VERTICAL));
                            sectionBottomLayout.addView(actionText, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL));
                            sectionItemLayout.addView(sectionBottomLayout, AppUtils.linearParams(-1, AppUtils.dpToPx(Integer.valueOf(30)), 4));
                            AppUtils.applyFocusStyle(sectionItemLayout, TileSpecs.createDefaultSpec(30, 1.055f, 0, new AlphaFadeCallback(actionText, 1), 12));
                            // Section tiles use AppClickListener kind 1; like rank tiles, a click
                            // loads the app's own code.
                            sectionItemLayout.setOnClickListener(new AppClickListener(sectionApp, host, 1));
                            if (host.contentView == null) {
                                host.contentView = sectionItemLayout;
                            }
                            LinearLayout.LayoutParams sectionItemParams = AppUtils.linearParams(AppUtils.dpToPx(Integer.valueOf(382)), AppUtils.dpToPx(Integer.valueOf(250)), 4);
                            sectionRowLayout.addView(sectionItemLayout, sectionItemParams);
                            // Start a new row after every fourth tile unless this was the last app
                            if (sectionPosition % 4 == 0 && sectionCounter != CollectionsKt.getLastIndex(sectionApps)) {
                                // With 9 apps, rows are added after positions 4 and 8 and the last
                                // row of 1 is added after the loop. With 8 apps, position 8 is the
                                // last, so nothing is added here and no empty row follows.
                                content.addView(sectionRowLayout);
                                sectionRowLayout = host.createSectionRow();
                            }
                            sectionCounter = sectionPosition;
                        }
                        // Adds the final, possibly partial row; for a section with four apps or
                        // fewer, this is the only row added.
                        content.addView(sectionRowLayout);
                    }
                    // Runs only after every row is registered, so it sees this build's appRows and
                    // bundleRows in full.
                    host.updateBundleStates();
                }
                error = Result.exceptionOrNull(homeValue);
                if (error != null) {
                    // The whole list is replaced, including anything from an earlier successful
                    // build, and contentView is reset before the retry button claims it.
                    host.listLayout.removeAllViews();
                    host.contentView = null;
                    ViewGroup container = host.listLayout;
                    String errorMessage = error.getMessage();
                    if (errorMessage == null) {
                        // A Throwable with a null message falls back to "加载失败" as the headline.
                        errorMessage = "加载失败";
                    }
                    container.addView(AppUtils.createText(host.activity, errorMessage, 30, Theme.colorAccent, FontWeight.MED, 16));
                    TextView hintText = AppUtils.createText(host.activity, "请检查网络连接后重试", 22, Theme.colorOutline, null, 24);
                    LinearLayout.LayoutParams hintParams = AppUtils.linearParams(0, 0, 7);
                    hintParams.topMargin = AppUtils.dpToPx(10);
                    container.addView(hintText, hintParams);
                    TextView retryText = AppUtils.createText(host.activity, "重新加载", 23, Theme.colorAccent, FontWeight.MED, 16);
                    retryText.setPadding(AppUtils.dpToPx(30), AppUtils.dpToPx(15), AppUtils.dpToPx(30), AppUtils.dpToPx(15));
                    AppUtils.applyFocusStyle(retryText, TileSpecs.createPrimaryButtonSpec(999, 1.07f));
                    // The retry button is the only element on this screen given a focus style, and
                    // it becomes contentView; its click goes through SettingsClickListener(1,
                    // host).
                    retryText.setOnClickListener(new SettingsClickListener(1, host));
                    host.contentView = retryText;
                    LinearLayout.LayoutParams retryParams = AppUtils.linearParams(0, 0, 7);
                    retryParams.topMargin = AppUtils.dpToPx(26);
                    container.addView(retryText, retryParams);
                    break;
                } else {
                    return Unit.INSTANCE;
                }
        }
        // Both break statements land here, so every path returns the same Unit.INSTANCE.
        return Unit.INSTANCE;
    }
}
