/*
 * Builds a TV side panel from a JSON payload that describes either a single app or a collection of
 * apps, and keeps its install buttons in step with package and download state. The constructor
 * builds the whole view tree into root. While doing so it records icon views in iconTargets and
 * collection tiles in appRows, then calls refreshButtons and registers downloadListener with
 * Installer. refreshButtons is the single place that rewrites changeable text: tile status labels,
 * the toggle label and the primary button. It reads selectionMode and selectedPackages, which
 * onAppClicked and handleBack update before calling it again. onAppClicked either toggles a
 * selection, launches an installed app or queues a DownloadTask tagged by buildSourceLabel.
 */
package install;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolin.MainActivity;

import app.mirolin.ui.ActionClickListener;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.LayoutUtils;
import app.mirolin.ui.SidePanel;

import app.network.AppIconLoader;
import app.network.AppInfo;
import app.network.PackageUtils;
import app.network.UpdateState;
import app.network.ViewStyles;

import app.adb.DownloadTask;
import app.adb.Installer;
import app.adb.TaskState;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import ui.FontWeight;
import ui.HorizontalSnapScrollView;
import ui.IndicatorDrawable;
import ui.SdkVersion;
import ui.Theme;
import ui.TileSpecs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The view tree is built once in the constructor. Afterwards only selectionMode, selectedPackages,
 * iconStates, the icon images, the tile status texts and the primary and toggle button texts
 * change, all through refreshButtons.
 */
public final class InstallDetailView extends SidePanel {
    /**
     * True while the user is picking apps one by one. handleBack switches it off and clears
     * selectedPackages with it.
     */
    public boolean selectionMode;
    /**
     * Pairs of AppInfo and the ImageView showing its icon. That is the single hero icon for one
     * app, or one entry per collection tile. refreshButtons walks this list to reload icons when
     * an install state changes.
     */
    public final ArrayList iconTargets;
    /**
     * Added to Installer as the constructor's final step and removed from Installer.listeners in
     * onClosed.
     */
    public final BackgroundTask downloadListener;
    public final FrameLayout root;
    public final JSONObject info;
    /**
     * Its singleOrNull result picks between the single-app layout and button logic and the
     * multi-app paths throughout this class.
     */
    public final ArrayList apps;
    /**
     * Holds the last installed flag seen for each ImageView, so an icon is reloaded only when that
     * flag changes. It starts empty, so the first refresh reloads every icon.
     */
    public final LinkedHashMap iconStates;
    public final String type;
    /**
     * Triples of AppInfo, tile layout and status TextView, one per collection tile, in the same
     * order as apps. The list stays empty when the panel is not a collection.
     */
    public final ArrayList appRows;
    public final String code;
    /**
     * True only when type is exactly the literal collection string. The layout choice rests on
     * this flag, not on how many apps were parsed.
     */
    public final boolean collection;
    public final LinearLayout primaryButton;
    /**
     * Package names picked in selection mode. The set ignores duplicates and keeps the order in
     * which they were picked.
     */
    public final LinkedHashSet selectedPackages;
    public final TextView primaryIcon;
    public final TextView primaryText;
    public final TextView footerLabel;
    public final TextView primarySub;
    /**
     * Created only for collections and null otherwise, which refreshButtons checks before setting
     * its text.
     */
    public TextView toggleButton;

    /**
     * Views are added in a fixed order: the back label, then the left column (heading, name, meta
     * line, optional description, trust row, buttons), then the right-hand count or icon, the
     * footer heading, and finally the tile strip or the info columns. refreshButtons must run only
     * after every tile and icon target exists, so it comes near the end.
     */
    public InstallDetailView(MainActivity activity, JSONObject info, String source) {
        super(activity);

        this.info = info;
        FrameLayout rootLayout = new FrameLayout(activity);
        rootLayout.setBackground(new IndicatorDrawable(1));
        Integer zero = 0;
        rootLayout.setClipChildren(false);
        this.root = rootLayout;
        this.apps = AppUtils.parseAppList(info.optJSONArray("apps"));
        this.type = info.optString("type");
        this.code = info.optString("code");
        this.collection = Intrinsics.areEqual(this.type, "collection");
        this.selectedPackages = new LinkedHashSet();
        this.appRows = new ArrayList();
        this.iconTargets = new ArrayList();
        this.iconStates = new LinkedHashMap();
        this.downloadListener = new BackgroundTask(0, this);

        // The top-left label is a fixed prefix concatenated with the source argument passed by the
        // caller.
        String backLabel = "\u2039  \u8fd4\u56de".concat(source);

        TextView backText = AppUtils.createText(activity, backLabel, 20, Theme.colorDivider, null, 24);
        AppUtils.addPositionedViewAuto(this.root, backText, 160, 74, 0, 24);

        final LinearLayout column = AppUtils.verticalLayoutAuto(activity, null, 3);
        column.setClipChildren(false);
        column.setClipToPadding(false);

        int allReviewed;
        // singleOrNull returns the app only when the list holds exactly one element. With zero or
        // several apps singleApp is null, and every single-app branch below is skipped.
        final AppInfo singleApp = (AppInfo) CollectionsKt.singleOrNull(this.apps);
        // The heading word depends on type: one word for collection, one for temp, and a default
        // for anything else. The default also covers an empty type, which optString returns when
        // the key is missing.
        String kindWord = Intrinsics.areEqual(this.type, "collection") ? "\u5408\u96c6" : Intrinsics.areEqual(this.type, "temp") ? "\u4e34\u65f6\u53e3\u4ee4" : "\u53e3\u4ee4";
        String heading = kindWord + "  " + this.code;

        TextView headingView = AppUtils.createStyledText(activity, heading, 22, Theme.colorDivider, FontWeight.MED, 0.08f);
        // Tabular figures give every digit the same width, so the code does not shift sideways;
        // they are applied only when SdkVersion.supportsLollipop is true.
        if (SdkVersion.supportsLollipop) {
            ViewStyles.enableTabularNumbers(headingView);
        }
        column.addView(headingView);

        TextView nameView = AppUtils.createStyledText(activity, info.optString("name"), 76, Theme.colorAccent, FontWeight.LIGHT, -0.01f);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams nameParams = AppUtils.linearParams(AppUtils.dpToPx(1060), WRAP_CONTENT, 4);
        nameParams.topMargin = AppUtils.dpToPx(14);
        column.addView(nameView, nameParams);

        // The sum covers every app, including those with unknown size, but it is only displayed
        // when the check below finds every size positive.
        long totalSize = 0;
        for (Object app : this.apps) {
            totalSize += ((AppInfo) app).size;
        }

        String installedVersion;
        String upgradeNote = "";
        // This applies only to a single app whose installed copy is OLDER. It appends the
        // installed versionName, or a fallback word when the package info or its versionName is
        // missing.
        if (singleApp != null && PackageUtils.versionState(singleApp) == UpdateState.OLDER) {
            PackageInfo packageInfo = PackageUtils.getPackageInfo(singleApp.pkg);
            upgradeNote = LayoutUtils.concat3(" \u00b7 \u5f53\u524d v", (packageInfo == null || (installedVersion = packageInfo.versionName) == null) ? "\u65e7\u7248" : installedVersion, "\uff0c\u53ef\u5347\u7ea7");
        }
        // The total size is only shown when every app reports a size
        String totalSizeText = null;
        if (!this.apps.isEmpty()) {
            // allSized stays true unless some app has a size of zero or less. For example, sizes 5 MB and
            // 7 MB give a formatted 12 MB, while sizes 5 MB and 0 show no size at all.
            boolean allSized = true;
            if (!(this.apps != null && this.apps.isEmpty())) {
                Iterator iterator = this.apps.iterator();
                while (iterator.hasNext()) {
                    if (((AppInfo) iterator.next()).size <= 0) {
                        allSized = false;
                        break;
                    }
                }
            }
            if (allSized) {
                totalSizeText = AppUtils.formatSize(totalSize);
            }
        }

        // The collection meta line joins the app count, the optional total size and the creator
        // label; listOfNotNull drops a null size. The single-app line joins version, size,
        // category and vendor, dropping each part that is empty or not positive, then adds the
        // upgrade note. For example, versionName 1.2, size 0, a category and an empty vendor give
        // v1.2 and the category.
        String metaLine = this.collection
                ? CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{this.apps.size() + " \u4e2a\u5e94\u7528", totalSizeText, LayoutUtils.concat3("\u300c", this.info.optString("creator"), "\u300d\u6574\u7406")}), " \u00b7 ", "", "", -1, "...", null)
                : singleApp != null
                ? CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{singleApp.versionName.length() > 0 ? "v".concat(singleApp.versionName) : null, singleApp.size > 0 ? AppUtils.formatSize(singleApp.size) : null, singleApp.category, singleApp.vendor.length() > 0 ? singleApp.vendor : null}), " \u00b7 ", "", "", -1, "...", null) + upgradeNote
                : "";

        TextView metaView = AppUtils.createText(activity, metaLine, 24, Theme.colorOutline, null, 24);
        if (SdkVersion.supportsLollipop) {
            ViewStyles.enableTabularNumbers(metaView);
        }
        LinearLayout.LayoutParams metaParams = AppUtils.linearParams(0, 0, 7);
        metaParams.topMargin = AppUtils.dpToPx(20);
        column.addView(metaView, metaParams);

        // The description is the tagline for a collection and desc for a single app. The whole
        // block is skipped when the text is empty, so no blank gap is left.
        String description = this.collection ? this.info.optString("tagline") : singleApp != null ? singleApp.desc : "";
        if (description.length() > 0) {
            TextView descriptionView = AppUtils.createText(activity, description, 24, Theme.colorOutline, null, 24);
            descriptionView.setMaxLines(2);
            descriptionView.setLineSpacing(0.0f, 1.3f);
            // The description is capped at 900 dp wide and two lines, with 1.3 line spacing.
            LinearLayout.LayoutParams descriptionParams = AppUtils.linearParams(AppUtils.dpToPx(900), WRAP_CONTENT, 4);
            descriptionParams.topMargin = AppUtils.dpToPx(12);
            column.addView(descriptionView, descriptionParams);
        }

        // 1 when every app has been reviewed
        allReviewed = 1;
        // An empty list never enters the loop and leaves allReviewed at 1, so an empty app list counts as
        // fully reviewed and gets the text-coloured dot.
        if (this.apps == null || !this.apps.isEmpty()) {
            Iterator iterator = this.apps.iterator();
            while (iterator.hasNext()) {
                if (!((AppInfo) iterator.next()).reviewed) {
                    allReviewed = 0;
                    break;
                }
            }
        }

        LinearLayout trustRow = AppUtils.horizontalLayoutAuto(activity, 10, 2);
        View statusDot = new View(activity);
        // The status dot uses the text colour when every app is reviewed and the warning colour
        // otherwise.
        statusDot.setBackground(Theme.createCircleDrawable(allReviewed != 0 ? Theme.colorSuccess : Theme.colorWarning));

        trustRow.addView(statusDot, AppUtils.linearParams(AppUtils.dpToPx(8), AppUtils.dpToPx(8), 4));

        // 1 when every app comes from an official channel
        int allOfficial = 0;
        // Unlike the reviewed flag, an empty list leaves allOfficial at 0 here, so an empty list is never
        // reported as all official.
        if (!this.apps.isEmpty()) {
            allOfficial = 1;
            if (this.apps == null || !this.apps.isEmpty()) {
                Iterator iterator = this.apps.iterator();
                while (iterator.hasNext()) {
                    if (!((AppInfo) iterator.next()).isOfficial()) {
                        allOfficial = 0;
                        break;
                    }
                }
            }
        }

        String verifyNote = "\u5b89\u88c5\u524d\u6838\u5bf9\u5305\u540d\u4e0e\u7b7e\u540d";
        // The trust line is chosen in this order. A temp type always wins. Next, a single official
        // app names its own source through displayName. Otherwise the all-official text is used,
        // then the all-reviewed text, and finally the pending text. So a collection whose apps are
        // all official gets the all-official text.
        String trustText = Intrinsics.areEqual(this.type, "temp") ? "\u4e34\u65f6\u53e3\u4ee4\uff0c\u672a\u7ecf\u4eba\u5de5\u5ba1\u6838" : (singleApp == null || !singleApp.isOfficial()) ? allOfficial != 0 ? "\u5168\u90e8\u4ece\u5404\u5f00\u53d1\u8005\u5b98\u65b9\u6e20\u9053\u4e0b\u8f7d \u00b7 \u5df2\u4eba\u5de5\u5ba1\u6838 \u00b7 " + verifyNote : allReviewed != 0 ? "\u5df2\u4eba\u5de5\u5ba1\u6838 \u00b7 \u5b89\u88c5\u524d\u6838\u5bf9\u7b7e\u540d" : "\u5f85\u5ba1\u6838 \u00b7 \u5b89\u88c5\u524d\u6838\u5bf9\u5b8c\u6574\u6027\u4e0e\u7b7e\u540d" : LayoutUtils.concat3("\u4ece", singleApp.displayName(), "\u4e0b\u8f7d \u00b7 \u5df2\u4eba\u5de5\u5ba1\u6838 \u00b7 " + verifyNote);

        trustRow.addView(AppUtils.createText(activity, trustText, 20, Theme.colorOutline, null, 24));

        // The permission summary appears only for a single app that is either not official or has
        // a positive versionCode.
        if (!this.collection && singleApp != null && (!singleApp.isOfficial() || singleApp.versionCode > 0)) {
            // Summarise the sensitive permissions the app requests
            List perms = (List) singleApp.perms;
            Pair permSummary;
            // An empty permission list gives the zero-permission label, paired with TRUE so it is
            // drawn in the neutral colour.
            if (perms.isEmpty()) {
                permSummary = new Pair("\u96f6\u6743\u9650\u7533\u8bf7 \u00b7 \u6781\u4e3a\u7eaf\u51c0", Boolean.TRUE);
            } else {
                // Each loop below adds at most one label, on the first permission that contains
                // its substring, and then breaks. sensitive therefore holds at most six labels,
                // always in the same order. contains with ignoreCase false is a case-sensitive
                // substring test, so both location permissions add just one label.
                ArrayList sensitive = new ArrayList();
                for (Object perm : perms) {
                    String permission = (String) perm;
                    if (StringsKt.contains(permission, "ACCESS_FINE_LOCATION", false)
                            || StringsKt.contains(permission, "ACCESS_COARSE_LOCATION", false)) {
                        sensitive.add("\u4f4d\u7f6e");
                        break;
                    }
                }
                for (Object perm : perms) {
                    if (StringsKt.contains((String) perm, "RECORD_AUDIO", false)) {
                        sensitive.add("\u9ea6\u514b\u98ce");
                        break;
                    }
                }
                for (Object perm : perms) {
                    if (StringsKt.contains((String) perm, "CAMERA", false)) {
                        sensitive.add("\u6444\u50cf\u5934");
                        break;
                    }
                }
                for (Object perm : perms) {
                    if (StringsKt.contains((String) perm, "RECEIVE_BOOT_COMPLETED", false)) {
                        sensitive.add("\u5f00\u673a\u81ea\u542f");
                        break;
                    }
                }
                for (Object perm : perms) {
                    if (StringsKt.contains((String) perm, "SYSTEM_ALERT_WINDOW", false)) {
                        sensitive.add("\u60ac\u6d6e\u7a97");
                        break;
                    }
                }
                for (Object perm : perms) {
                    if (StringsKt.contains((String) perm, "READ_PHONE_STATE", false)) {
                        sensitive.add("\u8bbe\u5907\u8bc6\u522b");
                        break;
                    }
                }
                // When nothing sensitive matched, the basic-permissions label is used and marked
                // TRUE. Otherwise the labels are joined and marked FALSE.
                if (sensitive.isEmpty()) {
                    permSummary = new Pair("\u4ec5\u7533\u8bf7\u57fa\u7840\u8fd0\u884c\u6743\u9650 \u00b7 \u65e0\u9690\u79c1\u654f\u611f\u6743\u9650", Boolean.TRUE);
                } else {
                    permSummary = new Pair("\u7533\u8bf7\u654f\u611f\u6743\u9650\uff1a" + CollectionsKt.joinToString(sensitive, "\u3001", "", "", -1, "...", null), Boolean.FALSE);
                }
            }
            String permText = (String) permSummary.getFirst();
            // The flag picks the text colour: the divider colour for TRUE and the highlight colour
            // for FALSE.
            boolean neutral = (Boolean) permSummary.getSecond();
            trustRow.addView(AppUtils.createText(activity, "\u00b7 " + permText, Integer.valueOf(20), neutral ? Theme.colorDivider : Theme.colorHighlight, null, 24));
        }

        LinearLayout.LayoutParams trustParams = AppUtils.linearParams(0, 0, 7);
        trustParams.topMargin = AppUtils.dpToPx(18);
        column.addView(trustRow, trustParams);

        final LinearLayout btnRow = AppUtils.horizontalLayoutAuto(activity, 16, 2);
        btnRow.setClipChildren(false);
        btnRow.setClipToPadding(false);

        LayoutUtils.setPaddingScaled(10, btnRow, 0, AppUtils.dpToPx(10), AppUtils.dpToPx(30));

        String noText = "";
        // The icon starts hidden. refreshButtons changes only its text,
        // never its visibility.
        this.primaryIcon = AppUtils.createText(activity, noText, 24, Theme.colorAccent, FontWeight.MED, 16);
        this.primaryIcon.setVisibility(View.GONE);

        // primaryText and primarySub start empty; the first refreshButtons call fills them.
        this.primaryText = AppUtils.createText(activity, noText, 25, Theme.colorAccent, FontWeight.MED, 16);

        this.primarySub = AppUtils.createText(activity, noText, 21, Theme.withAlpha(-14935010, 153), null, 24);
        boolean tabular = SdkVersion.supportsLollipop;
        if (tabular) {
            ViewStyles.enableTabularNumbers(this.primarySub);
        }

        final LinearLayout primary = AppUtils.horizontalLayoutAuto(activity, 12, 2);
        primary.setPadding(AppUtils.dpToPx(44), 0, AppUtils.dpToPx(44), 0);
        primary.setClipChildren(false);

        primary.addView(this.primaryIcon);
        primary.addView(this.primaryText);
        primary.addView(this.primarySub);

        AppUtils.applyFocusStyle(primary, TileSpecs.createPrimaryButtonSpec(999, 1.05f));
        // With the pivot at the left edge, any scale applied to the button keeps its left edge
        // fixed inside btnRow.
        primary.setPivotX(0.0f);
        primary.setOnClickListener(new ShelfClickListener(this, 0));
        this.primaryButton = primary;

        btnRow.addView(this.primaryButton, AppUtils.linearParams(WRAP_CONTENT, AppUtils.dpToPx(Integer.valueOf(76)), 4));

        // The second button, the selection toggle, exists only for collections; its label is
        // rewritten by refreshButtons.
        if (this.collection) {
            this.toggleButton = AppUtils.createText(activity, "\u81ea\u9009\u5b89\u88c5", 24, Theme.colorOutline, null, 24);
            LinearLayout toggle = AppUtils.horizontalLayoutAuto(activity, null, 3);
            toggle.setPadding(AppUtils.dpToPx(36), 0, AppUtils.dpToPx(36), 0);
            toggle.addView(this.toggleButton);

            AppUtils.applyFocusStyle(toggle, TileSpecs.createDefaultSpec(999, 1.05f, Theme.colorOverlayLow, null, 24));
            toggle.setOnClickListener(new ShelfClickListener(this, 1));
            btnRow.addView(toggle, AppUtils.linearParams(WRAP_CONTENT, AppUtils.dpToPx(Integer.valueOf(76)), 4));
        }

        LinearLayout.LayoutParams buttonsParams = AppUtils.linearParams(0, 0, 7);
        buttonsParams.topMargin = AppUtils.dpToPx(44);
        column.addView(btnRow, buttonsParams);

        // The left column sits at 160, 200 and is limited to 1100 dp so it stays clear of the
        // right-hand content.
        AppUtils.addPositionedViewAuto(this.root, column, 160, 200, AppUtils.dpToPx(1100), 16);

        // The right side shows a large count for a collection, right-aligned
        // (Gravity.END), or the icon for a single app. For a non-collection with zero or several
        // apps it stays empty.
        if (this.collection) {
            ViewGroup countColumn = AppUtils.verticalLayout(activity, zero, Gravity.END);

            TextView countView = AppUtils.createText(activity, String.valueOf(this.apps.size()), 160, Theme.colorAccent, FontWeight.LIGHT, 16);
            countView.setEllipsize(null);
            countView.setGravity(Gravity.END);

            countColumn.addView(countView, AppUtils.linearParams(AppUtils.dpToPx(320), AppUtils.dpToPx(180), 4));

            TextView countLabel = AppUtils.createText(activity, "\u4e2a\u5e94\u7528", 22, Theme.colorDivider, null, 24);
            LinearLayout.LayoutParams countLabelParams = AppUtils.linearParams(0, 0, 7);
            countLabelParams.rightMargin = AppUtils.dpToPx(12);
            countColumn.addView(countLabel, countLabelParams);

            FrameLayout.LayoutParams countParams = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END);
            countParams.rightMargin = AppUtils.dpToPx(160);
            countParams.topMargin = AppUtils.dpToPx(210);
            this.root.addView(countColumn, countParams);
        } else if (singleApp != null) {
            ImageView iconView = new ImageView(activity);
            AppUtils.enableOutlineClip(iconView);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconView.setBackground(Theme.createRoundedDrawable(Theme.colorBackground, 58, zero));
            // The icon is loaded here and also registered in iconTargets. Because iconStates is
            // still empty, the first refreshButtons call loads it a second time.
            AppIconLoader.loadAppIcon(singleApp, new ImageSetter(iconView, 3));
            this.iconTargets.add(new Pair(singleApp, iconView));

            Integer iconSize = 260;
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(iconSize), AppUtils.dpToPx(iconSize), Gravity.END);
            iconParams.rightMargin = AppUtils.dpToPx(160);
            iconParams.topMargin = AppUtils.dpToPx(220);
            this.root.addView(iconView, iconParams);
        }

        LinearLayout footerRow = AppUtils.horizontalLayoutAuto(activity, 16, 2);
        // The footer heading text differs for collections and single apps.
        footerRow.addView(AppUtils.createText(activity, this.collection ? "\u5408\u96c6\u5185\u5bb9" : "\u8be6\u7ec6\u4fe1\u606f", Integer.valueOf(22), Theme.colorDivider, FontWeight.MED, 16));
        // footerLabel is created empty and keeps tabular figures like the other numeric texts.
        this.footerLabel = AppUtils.createText(activity, noText, 20, Theme.colorDivider, null, 24);
        if (tabular) {
            ViewStyles.enableTabularNumbers(this.footerLabel);
        }
        footerRow.addView(this.footerLabel);

        AppUtils.addPositionedViewAuto(this.root, footerRow, 160, 690, AppUtils.dpToPx(1600), 16);
        if (this.collection) {
            final LinearLayout tileStrip = AppUtils.horizontalLayoutAuto(activity, 20, 2);
            tileStrip.setClipChildren(false);
            tileStrip.setClipToPadding(false);

            // The strip is padded 136 dp on the leading side and 160 dp on the trailing side,
            // which lines the first tile up near the 160 offset used by the rest of the panel.
            LayoutUtils.setPaddingScaled(36, tileStrip, AppUtils.dpToPx(136), AppUtils.dpToPx(16), AppUtils.dpToPx(160));

            // One tile per app in the collection
            int index = 0;
            for (Object item : this.apps) {
                // position is 1-based; it is passed with the total count to ToggleTextCallback,
                // for example 3 and 5 for the third of five tiles.
                int position = index + 1;
                final AppInfo tileApp = (AppInfo) item;
                int total = this.apps.size();
                ImageView tileIcon = new ImageView(this.activity);
                AppUtils.enableOutlineClip(tileIcon);
                tileIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                tileIcon.setBackground(Theme.createRoundedDrawable(Theme.colorBackground, 22, zero));

                this.iconTargets.add(new Pair(tileApp, tileIcon));

                TextView tileName = AppUtils.createText(this.activity, tileApp.name, 24, Theme.colorAccent, FontWeight.MED, 16);
                tileName.setMaxLines(1);
                tileName.setEllipsize(TextUtils.TruncateAt.END);

                // With a positive size, the subtitle shows the version and the formatted size.
                // Otherwise it shows the code label, an empty string when code is null, then
                // vendor, or category when vendor is empty. For example, size 0, code null and
                // vendor empty give the code label, nothing, then the category.
                String tileSubtitleText = tileApp.size > 0 ? "v" + tileApp.versionName + " \u00b7 " + AppUtils.formatSize(tileApp.size) : "\u53e3\u4ee4 " + (tileApp.code == null ? "" : tileApp.code) + " \u00b7 " + (tileApp.vendor.length() == 0 ? tileApp.category : tileApp.vendor);
                TextView tileSubtitle = AppUtils.createText(this.activity, tileSubtitleText, 18, Theme.colorDivider, null, 24);
                if (SdkVersion.supportsLollipop) {
                    ViewStyles.enableTabularNumbers(tileSubtitle);
                }

                // This is the status label, empty until refreshButtons sets it from the download,
                // compatibility or selection state.
                TextView tileStatus = AppUtils.createText(this.activity, noText, 19, Theme.colorOutline, FontWeight.MED, 16);

                final LinearLayout tile = AppUtils.verticalLayoutAuto(this.activity, null, 3);

                LayoutUtils.setPaddingScaled(22, tile, AppUtils.dpToPx(24), AppUtils.dpToPx(24), AppUtils.dpToPx(24));
                tile.setClipChildren(false);

                tile.addView(tileIcon, AppUtils.linearParams(AppUtils.dpToPx(Integer.valueOf(84)), AppUtils.dpToPx(Integer.valueOf(84)), 4));

                LinearLayout.LayoutParams tileNameParams = AppUtils.linearParams(0, 0, 7);
                tileNameParams.topMargin = AppUtils.dpToPx(20);
                tile.addView(tileName, tileNameParams);

                LinearLayout.LayoutParams tileSubtitleParams = AppUtils.linearParams(0, 0, 7);
                tileSubtitleParams.topMargin = AppUtils.dpToPx(6);
                tile.addView(tileSubtitle, tileSubtitleParams);

                // A weight-1 spacer takes up the remaining height of the fixed 236 dp tile,
                // pushing the status label to the bottom.
                tile.addView(new View(this.activity), new LinearLayout.LayoutParams(1, 0, 1.0f));
                tile.addView(tileStatus, AppUtils.linearParams(WRAP_CONTENT, WRAP_CONTENT, 4));

                AppUtils.applyFocusStyle(tile, TileSpecs.createDefaultSpec(28, 1.05f, 0, new ToggleTextCallback(this, position, total, 0), 12));

                tile.setOnClickListener(new ActionClickListener(this, tileApp, 3));

                // The row triple keeps the status TextView as its third element, which is the only
                // part refreshButtons rewrites.
                this.appRows.add(new Triple(tileApp, tile, tileStatus));
                tileStrip.addView(tile, AppUtils.linearParams(AppUtils.dpToPx(Integer.valueOf(236)), AppUtils.dpToPx(Integer.valueOf(236)), 4));
                index = position;
            }

            // The tile strip scrolls horizontally inside a full-width 1920 dp by 330 dp area at y
            // 730.
            ViewGroup scroller = new HorizontalSnapScrollView(activity);
            scroller.addView(tileStrip);
            AppUtils.addPositionedView(this.root, scroller, zero, 730, AppUtils.dpToPx(1920), AppUtils.dpToPx(330));
        } else if (singleApp != null) {
            LinearLayout infoLayout = AppUtils.horizontalLayoutAuto(activity, 96, 2);
            infoLayout.setClipChildren(false);
            infoLayout.setClipToPadding(false);
            LayoutUtils.setPaddingScaled(24, infoLayout, 0, AppUtils.dpToPx(20), 0);

            String versionText;
            String versionName = singleApp.versionName;
            // An empty versionName is replaced by a fallback label, so the version column never
            // shows a blank value.
            if (versionName.length() == 0) {
                versionText = "\u5b98\u65b9\u6700\u65b0\u7248";
            } else {
                versionText = versionName;
            }

            Pair versionRow = new Pair("\u7248\u672c", versionText);
            String sizeText = "\u4ee5\u5b98\u65b9\u4e3a\u51c6";
            if (singleApp.size > 0) {
                sizeText = AppUtils.formatSize(singleApp.size);
            }

            Pair sizeRow = new Pair("\u5927\u5c0f", sizeText);
            String requirement = "\u5b89\u5353\u7535\u89c6";
            // When minSdk is above 1 the requirement becomes Android, the version name and a plus
            // sign. Otherwise a fixed generic label is used.
            if (singleApp.minSdk > 1) {
                requirement = LayoutUtils.concat3("Android ", PackageUtils.androidVersionName(singleApp.minSdk), "+");
            }
            Pair requirementRow = new Pair("\u7cfb\u7edf\u8981\u6c42", requirement);

            // Drop the trailing "channel" word from the source name
            String origin = singleApp.displayName();
            // substring drops exactly two characters, the length of the two-character suffix being
            // tested. For example, a six-character name ending in that suffix keeps its first four
            // characters.
            if (StringsKt.endsWith(origin, "\u6e20\u9053", false)) {
                origin = origin.substring(0, origin.length() - 2);
            }
            Pair sourceRow = new Pair("\u6765\u6e90", origin);

            String appCode = singleApp.code;

            // The code column prefers the app's own code and falls back to the panel code when it
            // is null. Each pair becomes a column with the value above its caption.
            for (Pair row : CollectionsKt.listOf(new Pair[]{versionRow, sizeRow, requirementRow, sourceRow, new Pair("\u53e3\u4ee4", appCode == null ? this.code : appCode)})) {
                String caption = (String) row.getFirst();
                String value = (String) row.getSecond();
                LinearLayout infoColumn = AppUtils.verticalLayoutAuto(activity, 10, 2);
                TextView valueView = AppUtils.createText(activity, value, 34, Theme.colorAccent, null, 24);
                if (SdkVersion.supportsLollipop) {
                    ViewStyles.enableTabularNumbers(valueView);
                }
                infoColumn.addView(valueView);
                infoColumn.addView(AppUtils.createText(activity, caption, Integer.valueOf(20), Theme.colorDivider, null, 24));
                infoLayout.addView(infoColumn);
            }
            AppUtils.addPositionedViewAuto(this.root, infoLayout, 160, 730, AppUtils.dpToPx(1600), 16);
        }

        // This first refresh fills the primary button, the toggle and every tile status, and loads
        // every icon, before the panel is shown.
        refreshButtons();

        // The listener is added last, so it never reaches a panel whose rows or buttons are still
        // being built.
        Installer.addListener(this.downloadListener);
    }

    /**
     * Returns the primary button built in the constructor; no new view is made per call.
     */
    @Override
    public final LinearLayout getInitialFocus() {
        return this.primaryButton;
    }

    @Override
    public final FrameLayout getRoot() {
        return this.root;
    }

    /**
     * Outside selection mode this returns false and changes nothing. Inside it, the method leaves
     * selection mode, drops every pick, redraws the labels, moves focus back to the primary button
     * and returns true.
     */
    @Override
    public final boolean handleBack() {
        if (!this.selectionMode) {
            return false;
        }
        this.selectionMode = false;
        this.selectedPackages.clear();
        refreshButtons();
        this.primaryButton.requestFocus();
        return true;
    }

    /**
     * Removes downloadListener straight from Installer.listeners. After this, download updates no
     * longer reach this panel.
     */
    @Override
    public final void onClosed() {
        Installer.listeners.remove(this.downloadListener);
    }

    /**
     * An incompatible app only shows its reason for 2800 ms, in every mode. In selection mode a
     * click toggles the package. Otherwise ordinals 1 and 3 of the version state launch the app,
     * and every other state queues a single download.
     */
    public final void onAppClicked(AppInfo app) {
        String incompatibilityReason = PackageUtils.incompatibilityReason(app);
        if (incompatibilityReason != null) {
            this.activity.showMessage(incompatibilityReason, 2800L);
            return;
        }
        String packageName = app.pkg;
        if (this.selectionMode) {
            Set selected = this.selectedPackages;
            // remove returns false when the package was absent, and only then is it added. A
            // second click on a selected tile therefore deselects it.
            if (!selected.remove(packageName)) {
                selected.add(packageName);
            }
            refreshButtons();
            return;
        }
        int state = PackageUtils.versionState(app).ordinal();
        String name = app.name;
        if (state != 1 && state != 3) {
            // The download is tagged with the app name, buildSourceLabel and the panel code, and
            // passed to queueInstall as a one-element list.
            List tasks = AppUtils.singletonListOf(new DownloadTask(app, null, name, buildSourceLabel(), null, this.code, 16));
            this.activity.queueInstall(tasks, true);
            return;
        }
        AppUtils.launchApp(this.activity, packageName, name);
    }

    /**
     * The method rebuilds all changeable text from the current package and Installer state, so
     * calling it repeatedly is harmless. It runs three passes: icon reloads, tile status labels,
     * then the toggle text and the primary button.
     */
    public final void refreshButtons() {
        for (Iterator iterator = this.iconTargets.iterator(); iterator.hasNext();) {
            Pair target = (Pair) iterator.next();
            AppInfo appInfo = (AppInfo) target.getFirst();
            ImageView imageView = (ImageView) target.getSecond();
            // An app counts as installed whenever getPackageInfo returns non-null for its package,
            // whatever version is installed.
            boolean installed = PackageUtils.getPackageInfo(appInfo.pkg) != null;
            // Reload the icon only when the installed state changed
            if (!Intrinsics.areEqual(this.iconStates.get(imageView), Boolean.valueOf(installed))) {
                this.iconStates.put(imageView, Boolean.valueOf(installed));
                AppIconLoader.loadAppIcon(appInfo, new ImageSetter(imageView, 4));
            }
        }
        Iterator rowIterator = this.appRows.iterator();
        while (rowIterator.hasNext()) {
            Triple row = (Triple) rowIterator.next();
            AppInfo rowApp = (AppInfo) row.getFirst();
            TextView statusView = (TextView) row.getThird();
            Integer highlight = -675285;
            Triple status;
            if (!this.selectionMode) {
                // The Installer task list is scanned from the end, so the most recent task whose
                // packageName equals the package name wins over older ones.
                List tasks = Installer.getTasks();
                DownloadTask latestTask = null;
                ListIterator listIterator = tasks.listIterator(tasks.size());
                while (listIterator.hasPrevious()) {
                    Object previous = listIterator.previous();
                    if (((DownloadTask) previous).packageName().equals(rowApp.pkg)) {
                        latestTask = (DownloadTask) previous;
                        break;
                    }
                }
                // An unfinished task shows the queued label while QUEUED, and otherwise its state
                // label and progress as a whole percent. For example, progress 0.456 gives 45,
                // because the int cast truncates.
                if (latestTask != null && !latestTask.isFinished()) {
                    String progressLabel = "排队中";
                    if (latestTask.state != TaskState.QUEUED) {
                        progressLabel = latestTask.state.label + " " + ((int) (latestTask.progress() * 100)) + "%";
                    }
                    status = new Triple(progressLabel, Theme.colorShadow, Theme.colorAccent);
                } else if (PackageUtils.incompatibilityReason(rowApp) != null) {
                    status = new Triple("不兼容", Theme.colorRipple, Theme.colorWarning);
                } else {
                    int stateOrdinal = PackageUtils.versionState(rowApp).ordinal();
                    if (stateOrdinal == 0) {
                        status = new Triple("待安装", Theme.colorOverlayLow, Theme.colorOutline);
                    } else if (stateOrdinal == 2) {
                        status = new Triple("↻ 可更新", highlight, Theme.colorAccent);
                    } else {
                        status = new Triple("✓ 已安装", 0, Theme.colorSuccess);
                    }
                }
            } else if (PackageUtils.incompatibilityReason(rowApp) != null) {
                status = new Triple("不兼容", Theme.colorRipple, Theme.colorWarning);
            } else if (this.selectedPackages.contains(rowApp.pkg)) {
                status = new Triple("☑ 已选中", highlight, Theme.colorAccent);
            } else {
                status = new Triple("☐ 未选择", Theme.colorOverlayLow, Theme.colorOutline);
            }
            String label = (String) status.getFirst();
            int textColor = ((Number) status.getThird()).intValue();
            statusView.setText(label);
            // The accent colour in the triples is swapped for the highlight colour before it is
            // applied, so accent there only marks which states get highlighted text.
            if (textColor == Theme.colorAccent) {
                textColor = Theme.colorHighlight;
            }
            AppUtils.setAdaptiveTextColor(statusView, textColor);
        }
        if (this.toggleButton != null) {
            this.toggleButton.setText(this.selectionMode ? "退出自选" : "自选安装");
        }
        // olderCount counts the installable apps whose installed copy is OLDER; it decides between update
        // and install wording below.
        ArrayList installableApps = getInstallableApps();
        int olderCount = 0;
        for (Object installable : installableApps) {
            if (PackageUtils.versionState((AppInfo) installable) == UpdateState.OLDER) {
                olderCount++;
            }
        }
        // A single app that is installed at SAME or NEWER gets the open label with empty icon and
        // subtitle, and the method returns early.
        AppInfo singleApp = (AppInfo) CollectionsKt.singleOrNull(this.apps);
        if (singleApp != null) {
            UpdateState state = PackageUtils.versionState(singleApp);
            if (state == UpdateState.SAME || state == UpdateState.NEWER) {
                this.primaryIcon.setText("");
                this.primaryText.setText("打开");
                this.primarySub.setText("");
                return;
            }
        }
        // A single incompatible app shows an exclamation mark, a cannot-install label and the
        // reason itself as the subtitle.
        if (singleApp != null && PackageUtils.incompatibilityReason(singleApp) != null) {
            this.primaryIcon.setText("!");
            this.primaryText.setText("无法安装");
            this.primarySub.setText(PackageUtils.incompatibilityReason(singleApp));
        } else if (singleApp != null) {
            // For a compatible single app, olderCount is 1 exactly when it is OLDER. It then gets the
            // update icon and label, and otherwise the install ones; the subtitle is its size when
            // positive.
            this.primaryIcon.setText(olderCount > 0 ? "↻" : "↓");
            this.primaryText.setText(olderCount > 0 ? "更新" : "安装");
            long size = singleApp.size;
            this.primarySub.setText(size > 0 ? AppUtils.formatSize(size) : "");
        } else if (this.selectionMode) {
            ArrayList selectedApps = new ArrayList();
            Iterator iterator = this.apps.iterator();
            while (iterator.hasNext()) {
                AppInfo app = (AppInfo) iterator.next();
                if (this.selectedPackages.contains(app.pkg) && PackageUtils.incompatibilityReason(app) == null) {
                    selectedApps.add(app);
                }
            }
            this.primaryIcon.setText("↓");
            this.primaryText.setText(selectedApps.isEmpty() ? "请先勾选应用" : "安装已选 " + selectedApps.size() + " 个");
            // The total size is only shown when every selected app reports a size
            String sizeText = "";
            if (!selectedApps.isEmpty()) {
                boolean allSized = true;
                Iterator checkIterator = selectedApps.iterator();
                while (checkIterator.hasNext()) {
                    if (((AppInfo) checkIterator.next()).size <= 0) {
                        allSized = false;
                        break;
                    }
                }
                if (allSized) {
                    long totalSize = 0;
                    Iterator sumIterator = selectedApps.iterator();
                    while (sumIterator.hasNext()) {
                        totalSize += ((AppInfo) sumIterator.next()).size;
                    }
                    sizeText = AppUtils.formatSize(totalSize);
                }
            }
            this.primarySub.setText(sizeText);
        } else if (installableApps.isEmpty()) {
            this.primaryIcon.setText("");
            this.primaryText.setText("全部已安装");
            this.primarySub.setText("");
        } else {
            this.primaryIcon.setText("↓");
            this.primaryText.setText("全部安装");
            this.primarySub.setText(installableApps.size() + " 个");
        }
    }

    /**
     * The label depends on the collection flag: a collection prefix plus the code, or a code
     * prefix plus the code. For example, code ABC gives the collection prefix followed by ABC.
     */
    public final String buildSourceLabel() {
        if (this.collection) {
            return "来自合集 " + this.code;
        }
        return "口令 " + this.code;
    }

    /**
     * Keeps, in list order, the compatible apps whose state is NONE or OLDER, meaning not yet
     * installed or installed at an older version. SAME and NEWER apps are left out.
     */
    public final ArrayList getInstallableApps() {
        ArrayList installable = new ArrayList();
        for (Object app : this.apps) {
            AppInfo appInfo = (AppInfo) app;
            if (PackageUtils.incompatibilityReason(appInfo) == null) {
                UpdateState updateState = PackageUtils.versionState(appInfo);
                if (updateState == UpdateState.NONE || updateState == UpdateState.OLDER) {
                    installable.add(app);
                }
            }
        }
        return installable;
    }
}
