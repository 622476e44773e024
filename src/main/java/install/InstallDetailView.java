/*
 * Builds a TV side panel from a JSON payload that describes either a single app or a collection of
 * apps, and keeps its install buttons in step with package and download state. The constructor
 * builds the whole view tree into root. While doing so it records icon views in iconTargets and
 * collection tiles in appRows, then calls refreshButtons and registers downloadListener with
 * Installer. refreshButtons is the single place that rewrites changeable text: tile status labels,
 * the toggle label and the primary button. It reads selectionMode and selectedPackages, which
 * onAppClicked and isFocusLocked update before calling it again. onAppClicked either toggles a
 * selection, launches an installed app or queues a DownloadTask tagged by buildSourceLabel.
 */
package install;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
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

/**
 * The view tree is built once in the constructor. Afterwards only selectionMode, selectedPackages,
 * iconStates, the icon images, the tile status texts and the primary and toggle button texts
 * change, all through refreshButtons.
 */
public final class InstallDetailView extends SidePanel {
    /**
     * True while the user is picking apps one by one. isFocusLocked switches it off and clears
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
     * onShow.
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
    public InstallDetailView(MainActivity activity, JSONObject j, String source) {
        super(activity);
        final MainActivity mainActivity = activity;
        final JSONObject info = j;

        this.info = info;
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setBackground(new IndicatorDrawable(1));
        Integer zero = 0;
        frameLayout.setClipChildren(false);
        this.root = frameLayout;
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
        String str = "\u2039  \u8fd4\u56de".concat(source);
        Integer tab = 20;
        int i = Theme.colorDivider;
        String str2 = this.type;
        ArrayList arrayList = this.apps;

        TextView createText = AppUtils.createText(activity, str, tab, i, null, 24);
        AppUtils.addPositionedViewAuto(this.root, createText, 160, 74, 0, 24);

        final LinearLayout column = AppUtils.verticalLayoutAuto(activity, null, 3);
        column.setClipChildren(false);
        column.setClipToPadding(false);

        int i2;
        // singleOrNull returns the app only when the list holds exactly one element. With zero or
        // several apps appInfo is null, and every single-app branch below is skipped.
        final AppInfo appInfo = (AppInfo) CollectionsKt.singleOrNull(arrayList);
        // The heading word depends on type: one word for collection, one for temp, and a default
        // for anything else. The default also covers an empty type, which optString returns when
        // the key is missing.
        String str4 = Intrinsics.areEqual(str2, "collection") ? "\u5408\u96c6" : Intrinsics.areEqual(str2, "temp") ? "\u4e34\u65f6\u53e3\u4ee4" : "\u53e3\u4ee4";
        String str5 = str4 + "  " + this.code;

        Integer num = 22;
        int i3 = Theme.colorDivider;
        FontWeight med = FontWeight.MED;
        TextView createStyledText = AppUtils.createStyledText(mainActivity, str5, num, i3, med, 0.08f);
        // Tabular figures give every digit the same width, so the code does not shift sideways;
        // they are applied only when SdkVersion.supportsLollipop is true.
        if (SdkVersion.supportsLollipop) {
            ViewStyles.enableTabularNumbers(createStyledText);
        }
        column.addView(createStyledText);

        TextView appResView = AppUtils.createStyledText(mainActivity, info.optString("name"), 76, Theme.colorAccent, FontWeight.LIGHT, -0.01f);
        appResView.setMaxLines(1);
        appResView.setEllipsize(TextUtils.TruncateAt.END);

        int secs = AppUtils.dpToPx(1060), wrap = -2, i6 = 4;
        LinearLayout.LayoutParams create = AppUtils.linearParams(secs, wrap, i6);
        create.topMargin = AppUtils.dpToPx(14);
        column.addView(appResView, create);

        // The sum covers every app, including those with unknown size, but it is only displayed
        // when the check below finds every size positive.
        long j2 = 0;
        for (Object t2 : arrayList) {
            j2 += ((AppInfo) t2).size;
        }

        String str6;
        String str7 = "";
        // This applies only to a single app whose installed copy is OLDER. It appends the
        // installed versionName, or a fallback word when the package info or its versionName is
        // missing.
        if (appInfo != null && PackageUtils.versionState(appInfo) == UpdateState.OLDER) {
            PackageInfo packageInfo = PackageUtils.getPackageInfo(appInfo.pkg);
            str7 = LayoutUtils.concat3(" \u00b7 \u5f53\u524d v", (packageInfo == null || (str6 = packageInfo.versionName) == null) ? "\u65e7\u7248" : str6, "\uff0c\u53ef\u5347\u7ea7");
        }
        // The total size is only shown when every app reports a size
        String formatSize = null;
        if (!this.apps.isEmpty()) {
            ArrayList arrayList2 = this.apps;
            // z stays true unless some app has a size of zero or less. For example, sizes 5 MB and
            // 7 MB give a formatted 12 MB, while sizes 5 MB and 0 show no size at all.
            boolean z = true;
            if (!(arrayList2 != null && arrayList2.isEmpty())) {
                Iterator it = arrayList2.iterator();
                while (it.hasNext()) {
                    if (((AppInfo) it.next()).size <= 0) {
                        z = false;
                        break;
                    }
                }
            }
            if (z) {
                formatSize = AppUtils.formatSize(j2);
            }
        }

        // The collection meta line joins the app count, the optional total size and the creator
        // label; listOfNotNull drops a null size. The single-app line joins version, size,
        // category and vendor, dropping each part that is empty or not positive, then adds the
        // upgrade note. For example, versionName 1.2, size 0, a category and an empty vendor give
        // v1.2 and the category.
        String str8 = this.collection
                ? CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{this.apps.size() + " \u4e2a\u5e94\u7528", formatSize, LayoutUtils.concat3("\u300c", this.info.optString("creator"), "\u300d\u6574\u7406")}), " \u00b7 ", "", "", -1, "...", null)
                : appInfo != null
                ? CollectionsKt.joinToString(CollectionsKt.listOfNotNull(new String[]{appInfo.versionName.length() > 0 ? "v".concat(appInfo.versionName) : null, appInfo.size > 0 ? AppUtils.formatSize(appInfo.size) : null, appInfo.category, appInfo.vendor.length() > 0 ? appInfo.vendor : null}), " \u00b7 ", "", "", -1, "...", null) + str7
                : "";

        TextView createText3 = AppUtils.createText(mainActivity, str8, 24, Theme.colorOutline, null, 24);
        if (SdkVersion.supportsLollipop) {
            ViewStyles.enableTabularNumbers(createText3);
        }
        LinearLayout.LayoutParams linearParams = AppUtils.linearParams(0, 0, 7);
        linearParams.topMargin = AppUtils.dpToPx(20);
        column.addView(createText3, linearParams);

        // The description is the tagline for a collection and desc for a single app. The whole
        // block is skipped when the text is empty, so no blank gap is left.
        String str9 = this.collection ? this.info.optString("tagline") : appInfo != null ? appInfo.desc : "";
        if (str9.length() > 0) {
            Integer num2 = 24;
            int wrap2 = -2;
            int i10 = 4;
            TextView createText4 = AppUtils.createText(mainActivity, str9, num2, Theme.colorOutline, null, 24);
            createText4.setMaxLines(2);
            createText4.setLineSpacing(0.0f, 1.3f);
            // The description is capped at 900 dp wide and two lines, with 1.3 line spacing.
            LinearLayout.LayoutParams linearParams2 = AppUtils.linearParams(AppUtils.dpToPx(900), wrap2, i10);
            linearParams2.topMargin = AppUtils.dpToPx(12);
            column.addView(createText4, linearParams2);
        }

        // 1 when every app has been reviewed
        ArrayList arrayList3 = this.apps;
        i2 = 1;
        // An empty list never enters the loop and leaves i2 at 1, so an empty app list counts as
        // fully reviewed and gets the text-coloured dot.
        if (arrayList3 == null || !arrayList3.isEmpty()) {
            Iterator it2 = arrayList3.iterator();
            while (it2.hasNext()) {
                if (!((AppInfo) it2.next()).reviewed) {
                    i2 = 0;
                    break;
                }
            }
        }

        LinearLayout horizontal = AppUtils.horizontalLayoutAuto(activity, 10, 2);
        View space = new View(activity);
        // The status dot uses the text colour when every app is reviewed and the warning colour
        // otherwise.
        space.setBackground(Theme.createCircleDrawable(i2 != 0 ? Theme.colorSuccess : Theme.colorWarning));

        int d4 = AppUtils.dpToPx(Integer.valueOf(8)), height = AppUtils.dpToPx(Integer.valueOf(8)), i12 = 4;
        horizontal.addView(space, AppUtils.linearParams(d4, height, i12));

        // 1 when every app comes from an official channel
        int i7 = 0;
        // Unlike the reviewed flag, an empty list leaves i7 at 0 here, so an empty list is never
        // reported as all official.
        if (!this.apps.isEmpty()) {
            ArrayList arrayList4 = this.apps;
            i7 = 1;
            if (arrayList4 == null || !arrayList4.isEmpty()) {
                Iterator it4 = arrayList4.iterator();
                while (it4.hasNext()) {
                    if (!((AppInfo) it4.next()).isOfficial()) {
                        i7 = 0;
                        break;
                    }
                }
            }
        }

        String str10 = "\u5b89\u88c5\u524d\u6838\u5bf9\u5305\u540d\u4e0e\u7b7e\u540d";
        // The trust line is chosen in this order. A temp type always wins. Next, a single official
        // app names its own source through displayName. Otherwise the all-official text is used,
        // then the all-reviewed text, and finally the pending text. So a collection whose apps are
        // all official gets the all-official text.
        String str11 = Intrinsics.areEqual(str2, "temp") ? "\u4e34\u65f6\u53e3\u4ee4\uff0c\u672a\u7ecf\u4eba\u5de5\u5ba1\u6838" : (appInfo == null || !appInfo.isOfficial()) ? i7 != 0 ? "\u5168\u90e8\u4ece\u5404\u5f00\u53d1\u8005\u5b98\u65b9\u6e20\u9053\u4e0b\u8f7d \u00b7 \u5df2\u4eba\u5de5\u5ba1\u6838 \u00b7 " + str10 : i2 != 0 ? "\u5df2\u4eba\u5de5\u5ba1\u6838 \u00b7 \u5b89\u88c5\u524d\u6838\u5bf9\u7b7e\u540d" : "\u5f85\u5ba1\u6838 \u00b7 \u5b89\u88c5\u524d\u6838\u5bf9\u5b8c\u6574\u6027\u4e0e\u7b7e\u540d" : LayoutUtils.concat3("\u4ece", appInfo.displayName(), "\u4e0b\u8f7d \u00b7 \u5df2\u4eba\u5de5\u5ba1\u6838 \u00b7 " + str10);

        horizontal.addView(AppUtils.createText(activity, str11, 20, Theme.colorOutline, null, 24));

        // The permission summary appears only for a single app that is either not official or has
        // a positive versionCode.
        if (!this.collection && appInfo != null && (!appInfo.isOfficial() || appInfo.versionCode > 0)) {
            // Summarise the sensitive permissions the app requests
            List perms = (List) appInfo.perms;
            Pair create2;
            // An empty permission list gives the zero-permission label, paired with TRUE so it is
            // drawn in the neutral colour.
            if (perms.isEmpty()) {
                create2 = new Pair("\u96f6\u6743\u9650\u7533\u8bf7 \u00b7 \u6781\u4e3a\u7eaf\u51c0", Boolean.TRUE);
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
                    create2 = new Pair("\u4ec5\u7533\u8bf7\u57fa\u7840\u8fd0\u884c\u6743\u9650 \u00b7 \u65e0\u9690\u79c1\u654f\u611f\u6743\u9650", Boolean.TRUE);
                } else {
                    create2 = new Pair("\u7533\u8bf7\u654f\u611f\u6743\u9650\uff1a" + CollectionsKt.joinToString(sensitive, "\u3001", "", "", -1, "...", null), Boolean.FALSE);
                }
            }
            String str12 = (String) create2.getFirst();
            // The flag picks the text colour: the divider colour for TRUE and the highlight colour
            // for FALSE.
            boolean booleanValue = (Boolean) create2.getSecond();
            horizontal.addView(AppUtils.createText(activity, "\u00b7 " + str12, Integer.valueOf(20), booleanValue ? Theme.colorDivider : Theme.colorHighlight, null, 24));
        }

        LinearLayout.LayoutParams linearParams3 = AppUtils.linearParams(0, 0, 7);
        linearParams3.topMargin = AppUtils.dpToPx(18);
        column.addView(horizontal, linearParams3);

        final LinearLayout btnRow = AppUtils.horizontalLayoutAuto(activity, 16, 2);
        btnRow.setClipChildren(false);
        btnRow.setClipToPadding(false);

        LayoutUtils.setPaddingScaled(10, btnRow, 0, AppUtils.dpToPx(10), AppUtils.dpToPx(30));

        String str13 = "";
        // The icon starts with visibility 8, View.GONE. refreshButtons changes only its text,
        // never its visibility.
        this.primaryIcon = AppUtils.createText(mainActivity, str13, 24, Theme.colorAccent, med, 16);
        this.primaryIcon.setVisibility(8);

        Integer num3 = 25;
        int num4 = 16;
        int i13 = Theme.colorAccent;
        FontWeight med2 = med;

        // primaryText and primarySub start empty; the first refreshButtons call fills them.
        this.primaryText = AppUtils.createText(mainActivity, str13, num3, i13, med2, num4);

        Integer num5 = 21;
        int i14 = 153;
        this.primarySub = AppUtils.createText(mainActivity, str13, num5, Theme.withAlpha(-14935010, i14), null, 24);
        boolean tabular = SdkVersion.supportsLollipop;
        if (tabular) {
            ViewStyles.enableTabularNumbers(this.primarySub);
        }

        final LinearLayout horizontal2 = AppUtils.horizontalLayoutAuto(activity, 12, 2);
        horizontal2.setPadding(AppUtils.dpToPx(44), 0, AppUtils.dpToPx(44), 0);
        horizontal2.setClipChildren(false);

        horizontal2.addView(this.primaryIcon);
        horizontal2.addView(this.primaryText);
        horizontal2.addView(this.primarySub);

        AppUtils.applyFocusStyle(horizontal2, TileSpecs.createPrimaryButtonSpec(999, 1.05f));
        // With the pivot at the left edge, any scale applied to the button keeps its left edge
        // fixed inside btnRow.
        horizontal2.setPivotX(0.0f);
        horizontal2.setOnClickListener(new ShelfClickListener(this, 0));
        this.primaryButton = horizontal2;

        btnRow.addView(this.primaryButton, AppUtils.linearParams(-2, AppUtils.dpToPx(Integer.valueOf(76)), 4));

        // The second button, the selection toggle, exists only for collections; its label is
        // rewritten by refreshButtons.
        if (this.collection) {
            this.toggleButton = AppUtils.createText(mainActivity, "\u81ea\u9009\u5b89\u88c5", 24, Theme.colorOutline, null, 24);
            LinearLayout horizontal3 = AppUtils.horizontalLayoutAuto(activity, null, 3);
            horizontal3.setPadding(AppUtils.dpToPx(36), 0, AppUtils.dpToPx(36), 0);
            horizontal3.addView(this.toggleButton);

            AppUtils.applyFocusStyle(horizontal3, TileSpecs.createDefaultSpec(999, 1.05f, Theme.colorOverlayLow, null, 24));
            horizontal3.setOnClickListener(new ShelfClickListener(this, 1));
            btnRow.addView(horizontal3, AppUtils.linearParams(-2, AppUtils.dpToPx(Integer.valueOf(76)), 4));
        }

        LinearLayout.LayoutParams lParams4 = AppUtils.linearParams(0, 0, 7);
        lParams4.topMargin = AppUtils.dpToPx(44);
        column.addView(btnRow, lParams4);

        // The left column sits at 160, 200 and is limited to 1100 dp so it stays clear of the
        // right-hand content.
        AppUtils.addPositionedViewAuto(this.root, column, 160, 200, AppUtils.dpToPx(1100), 16);

        // The right side shows a large count for a collection, right-aligned with gravity 8388613
        // (Gravity.END), or the icon for a single app. For a non-collection with zero or several
        // apps it stays empty.
        if (this.collection) {
            ViewGroup verticalLayout = AppUtils.verticalLayout(activity, zero, 8388613);

            TextView createText5 = AppUtils.createText(mainActivity, String.valueOf(this.apps.size()), 160, Theme.colorAccent, FontWeight.LIGHT, 16);
            createText5.setEllipsize(null);
            createText5.setGravity(8388613);

            Integer num7 = 320, num8 = 180;
            int num9 = 4;
            verticalLayout.addView(createText5, AppUtils.linearParams(AppUtils.dpToPx(num7), AppUtils.dpToPx(num8), num9));

            TextView createText6 = AppUtils.createText(mainActivity, "\u4e2a\u5e94\u7528", 22, Theme.colorDivider, null, 24);
            LinearLayout.LayoutParams lParams5 = AppUtils.linearParams(0, 0, 7);
            lParams5.rightMargin = AppUtils.dpToPx(12);
            verticalLayout.addView(createText6, lParams5);

            FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(-2, -2, 8388613);
            fParams.rightMargin = AppUtils.dpToPx(160);
            fParams.topMargin = AppUtils.dpToPx(210);
            this.root.addView(verticalLayout, fParams);
        } else if (appInfo != null) {
            ImageView imageView = new ImageView(activity);
            AppUtils.enableOutlineClip(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackground(Theme.createRoundedDrawable(Theme.colorBackground, 58, zero));
            // The icon is loaded here and also registered in iconTargets. Because iconStates is
            // still empty, the first refreshButtons call loads it a second time.
            AppIconLoader.loadAppIcon(appInfo, new ImageSetter(imageView, 3));
            this.iconTargets.add(new Pair(appInfo, imageView));

            Integer num6 = 260;
            FrameLayout.LayoutParams create3 = new FrameLayout.LayoutParams(AppUtils.dpToPx(num6), AppUtils.dpToPx(num6), 8388613);
            create3.rightMargin = AppUtils.dpToPx(160);
            create3.topMargin = AppUtils.dpToPx(220);
            this.root.addView(imageView, create3);
        }

        LinearLayout horizontal4 = AppUtils.horizontalLayoutAuto(activity, 16, 2);
        // The footer heading text differs for collections and single apps.
        horizontal4.addView(AppUtils.createText(activity, this.collection ? "\u5408\u96c6\u5185\u5bb9" : "\u8be6\u7ec6\u4fe1\u606f", Integer.valueOf(22), Theme.colorDivider, med2, 16));
        // footerLabel is created empty and keeps tabular figures like the other numeric texts.
        this.footerLabel = AppUtils.createText(activity, str13, 20, Theme.colorDivider, null, 24);
        if (tabular) {
            ViewStyles.enableTabularNumbers(this.footerLabel);
        }
        horizontal4.addView(this.footerLabel);

        AppUtils.addPositionedViewAuto(this.root, horizontal4, 160, 690, AppUtils.dpToPx(1600), 16);
        if (this.collection) {
            final LinearLayout horizontal5 = AppUtils.horizontalLayoutAuto(activity, 20, 2);
            horizontal5.setClipChildren(false);
            horizontal5.setClipToPadding(false);

            // The strip is padded 136 dp on the leading side and 160 dp on the trailing side,
            // which lines the first tile up near the 160 offset used by the rest of the panel.
            LayoutUtils.setPaddingScaled(36, horizontal5, AppUtils.dpToPx(136), AppUtils.dpToPx(16), AppUtils.dpToPx(160));

            // One tile per app in the collection
            int index = 0;
            for (Object obj4 : this.apps) {
                // position is 1-based; it is passed with the total count to ToggleTextCallback,
                // for example 3 and 5 for the third of five tiles.
                int position = index + 1;
                final AppInfo appInfo3 = (AppInfo) obj4;
                int size = this.apps.size();
                MainActivity owner = this.activity;
                ImageView imageView4 = new ImageView(owner);
                AppUtils.enableOutlineClip(imageView4);
                imageView4.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView4.setBackground(Theme.createRoundedDrawable(Theme.colorBackground, 22, zero));

                this.iconTargets.add(new Pair(appInfo3, imageView4));

                String str14 = appInfo3.name;
                Integer num10 = 24;
                int i20 = Theme.colorAccent;
                TextView createText7 = AppUtils.createText(this.activity, str14, num10, i20, med2, num4);
                createText7.setMaxLines(1);
                createText7.setEllipsize(TextUtils.TruncateAt.END);

                // With a positive size, the subtitle shows the version and the formatted size.
                // Otherwise it shows the code label, an empty string when code is null, then
                // vendor, or category when vendor is empty. For example, size 0, code null and
                // vendor empty give the code label, nothing, then the category.
                String str19 = appInfo3.size > 0 ? "v" + appInfo3.versionName + " \u00b7 " + AppUtils.formatSize(appInfo3.size) : "\u53e3\u4ee4 " + (appInfo3.code == null ? "" : appInfo3.code) + " \u00b7 " + (appInfo3.vendor.length() == 0 ? appInfo3.category : appInfo3.vendor);
                Integer num12 = 18;
                int i23 = Theme.colorDivider;
                TextView createText8 = AppUtils.createText(this.activity, str19, num12, i23, null, 24);
                if (SdkVersion.supportsLollipop) {
                    ViewStyles.enableTabularNumbers(createText8);
                }

                // This is the status label, empty until refreshButtons sets it from the download,
                // compatibility or selection state.
                TextView createText9 = AppUtils.createText(this.activity, str13, 19, Theme.colorOutline, med2, 16);

                final LinearLayout verticalLayoutAuto = AppUtils.verticalLayoutAuto(owner, null, 3);

                LayoutUtils.setPaddingScaled(22, verticalLayoutAuto, AppUtils.dpToPx(24), AppUtils.dpToPx(24), AppUtils.dpToPx(24));
                verticalLayoutAuto.setClipChildren(false);

                verticalLayoutAuto.addView(imageView4, AppUtils.linearParams(AppUtils.dpToPx(Integer.valueOf(84)), AppUtils.dpToPx(Integer.valueOf(84)), 4));

                LinearLayout.LayoutParams create4 = AppUtils.linearParams(0, 0, 7);
                create4.topMargin = AppUtils.dpToPx(20);
                verticalLayoutAuto.addView(createText7, create4);

                LinearLayout.LayoutParams create5 = AppUtils.linearParams(0, 0, 7);
                create5.topMargin = AppUtils.dpToPx(6);
                verticalLayoutAuto.addView(createText8, create5);

                // A weight-1 spacer takes up the remaining height of the fixed 236 dp tile,
                // pushing the status label to the bottom.
                verticalLayoutAuto.addView(new View(owner), new LinearLayout.LayoutParams(1, 0, 1.0f));
                verticalLayoutAuto.addView(createText9, AppUtils.linearParams(-2, -2, 4));

                AppUtils.applyFocusStyle(verticalLayoutAuto, TileSpecs.createDefaultSpec(28, 1.05f, 0, new ToggleTextCallback(this, position, size, 0), 12));

                verticalLayoutAuto.setOnClickListener(new ActionClickListener(this, appInfo3, 3));

                // The row triple keeps the status TextView as its third element, which is the only
                // part refreshButtons rewrites.
                this.appRows.add(new Triple(appInfo3, verticalLayoutAuto, createText9));
                horizontal5.addView(verticalLayoutAuto, AppUtils.linearParams(AppUtils.dpToPx(Integer.valueOf(236)), AppUtils.dpToPx(Integer.valueOf(236)), 4));
                index = position;
            }

            // The tile strip scrolls horizontally inside a full-width 1920 dp by 330 dp area at y
            // 730.
            ViewGroup horizontalLayoutAuto = new HorizontalSnapScrollView(activity);
            horizontalLayoutAuto.addView(horizontal5);
            AppUtils.addPositionedView(this.root, horizontalLayoutAuto, zero, 730, AppUtils.dpToPx(1920), AppUtils.dpToPx(330));
        } else if (appInfo != null) {
            LinearLayout infoLayout = AppUtils.horizontalLayoutAuto(activity, 96, 2);
            infoLayout.setClipChildren(false);
            infoLayout.setClipToPadding(false);
            LayoutUtils.setPaddingScaled(24, infoLayout, 0, AppUtils.dpToPx(20), 0);

            String str17;
            String str18 = appInfo.versionName;
            // An empty versionName is replaced by a fallback label, so the version column never
            // shows a blank value.
            if (str18.length() == 0) {
                str17 = "\u5b98\u65b9\u6700\u65b0\u7248";
            } else {
                str17 = str18;
            }

            Pair t1 = new Pair("\u7248\u672c", str17);
            String str20 = "\u4ee5\u5b98\u65b9\u4e3a\u51c6";
            if (appInfo.size > 0) {
                str20 = AppUtils.formatSize(appInfo.size);
            }

            Pair t2 = new Pair("\u5927\u5c0f", str20);
            String str21 = "\u5b89\u5353\u7535\u89c6";
            // When minSdk is above 1 the requirement becomes Android, the version name and a plus
            // sign. Otherwise a fixed generic label is used.
            if (appInfo.minSdk > 1) {
                str21 = LayoutUtils.concat3("Android ", PackageUtils.androidVersionName(appInfo.minSdk), "+");
            }
            Pair t3 = new Pair("\u7cfb\u7edf\u8981\u6c42", str21);

            // Drop the trailing "channel" word from the source name
            String origin = appInfo.displayName();
            // substring drops exactly two characters, the length of the two-character suffix being
            // tested. For example, a six-character name ending in that suffix keeps its first four
            // characters.
            if (StringsKt.endsWith(origin, "\u6e20\u9053", false)) {
                origin = origin.substring(0, origin.length() - 2);
            }
            Pair t4 = new Pair("\u6765\u6e90", origin);

            String str22 = appInfo.code;

            // The code column prefers the app's own code and falls back to the panel code when it
            // is null. Each pair becomes a column with the value above its caption.
            for (Pair appListItem : CollectionsKt.listOf(new Pair[]{t1, t2, t3, t4, new Pair("\u53e3\u4ee4", str22 == null ? this.code : str22)})) {
                String str23 = (String) appListItem.getFirst();
                String str24 = (String) appListItem.getSecond();
                LinearLayout column2 = AppUtils.verticalLayoutAuto(activity, 10, 2);
                Integer num17 = 34;
                TextView createText10 = AppUtils.createText(activity, str24, num17, Theme.colorAccent, null, 24);
                if (SdkVersion.supportsLollipop) {
                    ViewStyles.enableTabularNumbers(createText10);
                }
                column2.addView(createText10);
                column2.addView(AppUtils.createText(activity, str23, Integer.valueOf(20), Theme.colorDivider, null, 24));
                infoLayout.addView(column2);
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
    public final LinearLayout createContent() {
        return this.primaryButton;
    }

    @Override
    public final FrameLayout createOverlay() {
        return this.root;
    }

    /**
     * Outside selection mode this returns false and changes nothing. Inside it, the method leaves
     * selection mode, drops every pick, redraws the labels, moves focus back to the primary button
     * and returns true.
     */
    @Override
    public final boolean isFocusLocked() {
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
    public final void onShow() {
        BackgroundTask l = this.downloadListener;
        Installer.listeners.remove(l);
    }

    /**
     * An incompatible app only shows its reason for 2800 ms, in every mode. In selection mode a
     * click toggles the package. Otherwise ordinals 1 and 3 of the version state launch the app,
     * and every other state queues a single download.
     */
    public final void onAppClicked(AppInfo app) {
        String incompatibilityReason = PackageUtils.incompatibilityReason(app);
        MainActivity activity = this.activity;
        if (incompatibilityReason != null) {
            activity.showMessage(incompatibilityReason, 2800L);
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
            // passed to startDownloads as a one-element list.
            List tasks = AppUtils.singletonListOf(new DownloadTask(app, null, name, buildSourceLabel(), null, this.code, 16));
            activity.queueInstall(tasks, true);
            return;
        }
        AppUtils.launchApp(activity, packageName, name);
    }

    /**
     * The method rebuilds all changeable text from the current package and Installer state, so
     * calling it repeatedly is harmless. It runs three passes: icon reloads, tile status labels,
     * then the toggle text and the primary button.
     */
    public final void refreshButtons() {
        ArrayList arrayList = this.iconTargets;
        for (Iterator it = arrayList.iterator(); it.hasNext();) {
            Pair appListItem = (Pair) it.next();
            AppInfo appInfo = (AppInfo) appListItem.getFirst();
            ImageView imageView = (ImageView) appListItem.getSecond();
            // An app counts as installed whenever getPackageInfo returns non-null for its package,
            // whatever version is installed.
            boolean installed = PackageUtils.getPackageInfo(appInfo.pkg) != null;
            // Reload the icon only when the installed state changed
            if (!Intrinsics.areEqual(this.iconStates.get(imageView), Boolean.valueOf(installed))) {
                this.iconStates.put(imageView, Boolean.valueOf(installed));
                AppIconLoader.loadAppIcon(appInfo, new ImageSetter(imageView, 4));
            }
        }
        Iterator it2 = this.appRows.iterator();
        while (it2.hasNext()) {
            Triple shelfHolder = (Triple) it2.next();
            AppInfo appInfo2 = (AppInfo) shelfHolder.getFirst();
            TextView textView = (TextView) shelfHolder.getThird();
            Integer highlight = -675285;
            Triple shelfHolder2;
            if (!this.selectionMode) {
                // The Installer task list is scanned from the end, so the most recent task whose
                // packageName equals the package name wins over older ones.
                List tasks = Installer.getTasks();
                DownloadTask downloadTask2 = null;
                ListIterator listIterator = tasks.listIterator(tasks.size());
                while (listIterator.hasPrevious()) {
                    Object previous = listIterator.previous();
                    if (((DownloadTask) previous).packageName().equals(appInfo2.pkg)) {
                        downloadTask2 = (DownloadTask) previous;
                        break;
                    }
                }
                // An unfinished task shows the queued label while QUEUED, and otherwise its state
                // label and progress as a whole percent. For example, progress 0.456 gives 45,
                // because the int cast truncates.
                if (downloadTask2 != null && !downloadTask2.isFinished()) {
                    String str = "排队中";
                    if (downloadTask2.state != TaskState.QUEUED) {
                        str = downloadTask2.state.label + " " + ((int) (downloadTask2.progress() * 100)) + "%";
                    }
                    shelfHolder2 = new Triple(str, Theme.colorShadow, Theme.colorAccent);
                } else if (PackageUtils.incompatibilityReason(appInfo2) != null) {
                    shelfHolder2 = new Triple("不兼容", Theme.colorRipple, Theme.colorWarning);
                } else {
                    int i2 = PackageUtils.versionState(appInfo2).ordinal();
                    if (i2 == 0) {
                        shelfHolder2 = new Triple("待安装", Theme.colorOverlayLow, Theme.colorOutline);
                    } else if (i2 == 2) {
                        shelfHolder2 = new Triple("↻ 可更新", highlight, Theme.colorAccent);
                    } else {
                        shelfHolder2 = new Triple("✓ 已安装", 0, Theme.colorSuccess);
                    }
                }
            } else if (PackageUtils.incompatibilityReason(appInfo2) != null) {
                shelfHolder2 = new Triple("不兼容", Theme.colorRipple, Theme.colorWarning);
            } else if (this.selectedPackages.contains(appInfo2.pkg)) {
                shelfHolder2 = new Triple("☑ 已选中", highlight, Theme.colorAccent);
            } else {
                shelfHolder2 = new Triple("☐ 未选择", Theme.colorOverlayLow, Theme.colorOutline);
            }
            String str2 = (String) shelfHolder2.getFirst();
            int intValue = ((Number) shelfHolder2.getSecond()).intValue();
            int intValue2 = ((Number) shelfHolder2.getThird()).intValue();
            textView.setText(str2);
            // The accent colour in the triples is swapped for the highlight colour before it is
            // applied, so accent there only marks which states get highlighted text.
            if (intValue2 == Theme.colorAccent) {
                intValue2 = Theme.colorHighlight;
            }
            AppUtils.setAdaptiveTextColor(textView, intValue2);
        }
        TextView textView2 = this.toggleButton;
        if (textView2 != null) {
            textView2.setText(this.selectionMode ? "退出自选" : "自选安装");
        }
        // i3 counts the installable apps whose installed copy is OLDER; it decides between update
        // and install wording below.
        ArrayList installableApps = getInstallableApps();
        int i3 = 0;
        for (Object installable : installableApps) {
            if (PackageUtils.versionState((AppInfo) installable) == UpdateState.OLDER) {
                i3++;
            }
        }
        // A single app that is installed at SAME or NEWER gets the open label with empty icon and
        // subtitle, and the method returns early.
        AppInfo appInfo3 = (AppInfo) CollectionsKt.singleOrNull(this.apps);
        if (appInfo3 != null) {
            UpdateState updateState3 = PackageUtils.versionState(appInfo3);
            if (updateState3 == UpdateState.SAME || updateState3 == UpdateState.NEWER) {
                this.primaryIcon.setText("");
                this.primaryText.setText("打开");
                this.primarySub.setText("");
                return;
            }
        }
        // A single incompatible app shows an exclamation mark, a cannot-install label and the
        // reason itself as the subtitle.
        if (appInfo3 != null && PackageUtils.incompatibilityReason(appInfo3) != null) {
            this.primaryIcon.setText("!");
            this.primaryText.setText("无法安装");
            this.primarySub.setText(PackageUtils.incompatibilityReason(appInfo3));
        } else if (appInfo3 != null) {
            // For a compatible single app, i3 is 1 exactly when it is OLDER. It then gets the
            // update icon and label, and otherwise the install ones; the subtitle is its size when
            // positive.
            this.primaryIcon.setText(i3 > 0 ? "↻" : "↓");
            this.primaryText.setText(i3 > 0 ? "更新" : "安装");
            long j = appInfo3.size;
            this.primarySub.setText(j > 0 ? AppUtils.formatSize(j) : "");
        } else if (this.selectionMode) {
            ArrayList arrayList3 = this.apps;
            ArrayList arrayList4 = new ArrayList();
            Iterator it4 = arrayList3.iterator();
            while (it4.hasNext()) {
                AppInfo appInfo4 = (AppInfo) it4.next();
                if (this.selectedPackages.contains(appInfo4.pkg) && PackageUtils.incompatibilityReason(appInfo4) == null) {
                    arrayList4.add(appInfo4);
                }
            }
            this.primaryIcon.setText("↓");
            this.primaryText.setText(arrayList4.isEmpty() ? "请先勾选应用" : "安装已选 " + arrayList4.size() + " 个");
            // The total size is only shown when every selected app reports a size
            String t2 = "";
            if (!arrayList4.isEmpty()) {
                boolean allSized = true;
                Iterator it5 = arrayList4.iterator();
                while (it5.hasNext()) {
                    if (((AppInfo) it5.next()).size <= 0) {
                        allSized = false;
                        break;
                    }
                }
                if (allSized) {
                    long j2 = 0;
                    Iterator it6 = arrayList4.iterator();
                    while (it6.hasNext()) {
                        j2 += ((AppInfo) it6.next()).size;
                    }
                    t2 = AppUtils.formatSize(j2);
                }
            }
            this.primarySub.setText(t2);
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
        boolean z = this.collection;
        String str = this.code;
        if (z) {
            return "来自合集 " + str;
        }
        return "口令 " + str;
    }

    /**
     * Keeps, in list order, the compatible apps whose state is NONE or OLDER, meaning not yet
     * installed or installed at an older version. SAME and NEWER apps are left out.
     */
    public final ArrayList getInstallableApps() {
        ArrayList arrayList = new ArrayList();
        for (Object t : this.apps) {
            AppInfo appInfo = (AppInfo) t;
            if (PackageUtils.incompatibilityReason(appInfo) == null) {
                UpdateState updateState = PackageUtils.versionState(appInfo);
                if (updateState == UpdateState.NONE || updateState == UpdateState.OLDER) {
                    arrayList.add(t);
                }
            }
        }
        return arrayList;
    }
}
