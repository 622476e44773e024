/*
 * Callbacks for InstallPage that take the results of background work and apply them to the page,
 * with mode choosing the handler in invoke(). Mode 0 rebuilds the grid of .apk tiles from a
 * base.Result, but only while the page's focusIndex is 3, and gives the activity the count of
 * entries with fromUsb set. Mode 1 restyles the tabs. Mode 2 stores the installed-app list,
 * refreshes it and starts a BackgroundTask with the local version codes; that task's result comes
 * back to a new AppListBinder in mode 3, which stores the parsed updates keyed by package. When the
 * base.Result carries a kotlin.Result.Failure value, modes 0 and 2 use an empty list in its place
 * and mode 3 does nothing.
 */
package app.mirolin.ui2;

import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.AppInfo;
import app.network.Dispatcher;
import app.network.PackageUtils;
import app.network.ViewStyles;
import app.mirolin.MainActivity;
import app.mirolin.R;
import app.mirolin.ui.ActionClickListener;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.DispatchTask;
import app.mirolin.ui.LayoutUtils;
import install.BackgroundTask;
import ui.FontWeight;
import ui.SdkVersion;
import ui.Theme;
import ui.TileSpecs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import kotlin.jvm.functions.Function1;

public final class AppListBinder implements Function1 {
    public final int mode;
    public final InstallPage owner;

    public AppListBinder(InstallPage installPage, int mode) {
        this.mode = mode;
        this.owner = installPage;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            // CollectionsKt.emptyList() stands in for the list whenever a result holds a Result.Failure value.
            Object emptyList = kotlin.collections.CollectionsKt.emptyList();
            switch (this.mode) {
                case 0: {
                    base.Result result = (base.Result) obj;
                    // A result that arrives while focusIndex is not 3 is dropped without touching
                    // any view.
                    if (this.owner.focusIndex == 3) {
                        InstallPage installPage = this.owner;
                        ViewGroup listContainer = installPage.listContainer;
                        listContainer.removeAllViews();
                        // focusView is cleared along with the old views, so it never points at a
                        // removed tile; the first tile built sets it again.
                        installPage.focusView = null;
                        Object value = result.value;
                        List list = (List) (value instanceof kotlin.Result.Failure ? emptyList : value);
                        int usbCount = 0;
                        for (Object element : list) {
                            // usbCount counts entries with fromUsb set. It is stored as the
                            // activity's activeCount, and updateTabDots runs after that.
                            if (((ApkEntry) element).fromUsb && ++usbCount < 0) {
                                kotlin.collections.CollectionsKt.throwCountOverflow();
                                throw null;
                            }
                        }
                        MainActivity activity = installPage.activity;
                        activity.usbApkCount = usbCount;
                        activity.updateTabDots();
                        // An empty list shows two messages instead of tiles. The first says no
                        // .apk packages were found. The second says a USB drive is detected when
                        // inserted and names the drive root, MiroLin and Download as places for the
                        // files.
                        if (list.isEmpty()) {
                            LinearLayout emptyMessage = AppUtils.verticalLayoutAuto(activity, 10, 2);
                            emptyMessage.setPadding(0, AppUtils.dpToPx(16), 0, 0);
                            emptyMessage.addView(AppUtils.createText(installPage.activity, "没有找到 .apk 安装包", 28, Theme.colorAccent, FontWeight.MED, 16));
                            TextView hint = AppUtils.createText(installPage.activity, "插入 U 盘后会自动检测。请把 .apk 放在 U 盘根目录、MiroLin 或 Download 文件夹中", 23, Theme.colorOutline, null, 24);
                            hint.setMaxLines(2);
                            emptyMessage.addView(hint);
                            listContainer.addView(emptyMessage);
                        } else {
                            // Each element from CollectionsKt.chunked(list, 4) is used as a List of entries
                            // and becomes one horizontal row.
                            Iterable rows = kotlin.collections.CollectionsKt.chunked(list, 4);
                            for (Object chunk : rows) {
                                List row = (List) chunk;
                                LinearLayout rowLayout = AppUtils.horizontalLayoutAuto(activity, 28, 2);
                                // With clipping off on the row, a tile drawn larger than its slot
                                // is not cut at the row's bounds.
                                rowLayout.setClipChildren(false);
                                rowLayout.setClipToPadding(false);
                                for (Object item : row) {
                                    ApkEntry entry = (ApkEntry) item;
                                    ImageView icon = new ImageView(activity);
                                    icon.setImageDrawable(entry.icon);
                                    icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    // The badge reads U 盘 (USB drive) in accent colors for fromUsb
                                    // entries, and 本机 (this device) in outline colors otherwise.
                                    String badgeText = entry.fromUsb ? "U 盘" : "本机";
                                    int badgeColor = entry.fromUsb ? Theme.colorAccent : Theme.colorOutline;
                                    TextView badge = AppUtils.createText(installPage.activity, badgeText, 17, badgeColor, FontWeight.BOLD, 16);
                                    badge.setBackground(Theme.createRoundedDrawable(entry.fromUsb ? Theme.colorScrim : Theme.colorOverlayLow, 999, 0));
                                    badge.setPadding(AppUtils.dpToPx(12), AppUtils.dpToPx(3), AppUtils.dpToPx(12), AppUtils.dpToPx(3));
                                    LinearLayout tile = AppUtils.horizontalLayoutAuto(activity, 18, 2);
                                    LayoutUtils.setPaddingScaled(22, tile, AppUtils.dpToPx(24), AppUtils.dpToPx(22), AppUtils.dpToPx(24));
                                    tile.addView(icon, AppUtils.linearParams(AppUtils.dpToPx(86), AppUtils.dpToPx(86), 4));
                                    LinearLayout textColumn = AppUtils.verticalLayoutAuto(activity, 7, 2);
                                    LinearLayout badgeRow = AppUtils.horizontalLayoutAuto(activity, 10, 2);
                                    badgeRow.addView(badge);
                                    // Installed packages get the extra note 可覆盖更新, saying the
                                    // package can be installed over the present one.
                                    if (entry.installed) {
                                        badgeRow.addView(AppUtils.createText(installPage.activity, "可覆盖更新", 17, Theme.colorSuccess, FontWeight.MED, 16));
                                    }
                                    textColumn.addView(badgeRow);
                                    textColumn.addView(AppUtils.createText(installPage.activity, entry.label, 25, Theme.colorAccent, FontWeight.MED, 16));
                                    String versionText = entry.versionName;
                                    // The scan stores an empty versionName when the archive has
                                    // none, and that is shown as 本地包 (local package).
                                    if (versionText.length() == 0) {
                                        versionText = "本地包";
                                    }
                                    // The size is the file's length read at bind time, so a file
                                    // deleted since the scan shows a size of 0 bytes.
                                    TextView subtitle = AppUtils.createText(installPage.activity, versionText + " · " + AppUtils.formatSize(entry.file.length()), 19, Theme.colorDivider, null, 24);
                                    if (SdkVersion.supportsLollipop) {
                                        ViewStyles.enableTabularNumbers(subtitle);
                                    }
                                    textColumn.addView(subtitle);
                                    tile.addView(textColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                                    AppUtils.applyFocusStyle(tile, TileSpecs.createDefaultSpec(28, 1.055f, 0, null, 28));
                                    // A click runs ActionClickListener with code 6. The long click
                                    // and the R.id.tag_menu tag share one DispatchTask with code
                                    // 8, so code reading the tag gets the same task the long press
                                    // runs.
                                    tile.setOnClickListener(new ActionClickListener(installPage, entry, 6));
                                    DispatchTask dispatchTask = new DispatchTask(installPage, entry, 8);
                                    tile.setOnLongClickListener(new LongClickHandler(0, dispatchTask));
                                    tile.setTag(R.id.tag_menu, dispatchTask);
                                    // Only the first tile built, the first entry of the first row,
                                    // becomes focusView.
                                    if (installPage.focusView == null) {
                                        installPage.focusView = tile;
                                    }
                                    // Each tile is 390 by 204 dp, and its icon is 86 by 86 dp.
                                    rowLayout.addView(tile, AppUtils.linearParams(AppUtils.dpToPx(390), AppUtils.dpToPx(204), 4));
                                }
                                listContainer.addView(rowLayout);
                            }
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 1:
                    ((Boolean) obj).booleanValue();
                    this.owner.updateTabStyles();
                    return kotlin.Unit.INSTANCE;
                case 2: {
                    Object value = ((base.Result) obj).value;
                    InstallPage installPage = this.owner;
                    List installedApps = (List) (value instanceof kotlin.Result.Failure ? emptyList : value);
                    // apps is replaced before refreshList runs. The title shows the count followed
                    // by a hint to long-press OK to manage.
                    installPage.apps = installedApps;
                    installPage.titleView.setText(installedApps.size() + " 个 · 长按 OK 管理");
                    installPage.refreshList();
                    JSONObject localVersions = new JSONObject();
                    // localVersions maps each package to its version code, leaving out those for
                    // which PackageUtils.getPackageInfo returns null.
                    for (LocalApp localApp : (List<LocalApp>) installPage.apps) {
                        PackageInfo packageInfo = PackageUtils.getPackageInfo(localApp.packageName);
                        if (packageInfo != null) {
                            localVersions.put(localApp.packageName, PackageUtils.versionCodeOf(packageInfo));
                        }
                    }
                    // BackgroundTask 2 receives the map, and its result goes to a new
                    // AppListBinder in mode 3, which falls into the default branch.
                    Dispatcher.runAsync(new BackgroundTask(2, localVersions), new AppListBinder(installPage, 3));
                    return kotlin.Unit.INSTANCE;
                }
                default: {
                    Object value = ((base.Result) obj).value;
                    // A kotlin.Result.Failure result leaves updateMap as it was and refreshes nothing.
                    if (!(value instanceof kotlin.Result.Failure)) {
                        InstallPage installPage = this.owner;
                        List<AppInfo> appList = AppUtils.parseAppList(((JSONObject) value).optJSONArray("updates"));
                        // The capacity is newCapacity applied to the size of appList, floored at 16.
                        // The LinkedHashMap keeps the order of the updates array.
                        int capacity = AppUtils.newCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(appList, 10));
                        Map map = new LinkedHashMap(capacity >= 16 ? capacity : 16);
                        for (Object appInfo : appList) {
                            // A later update with the same pkg overwrites an earlier one.
                            map.put(((AppInfo) appInfo).pkg, appInfo);
                        }
                        installPage.updateMap = map;
                        installPage.activity.updateTabDots();
                        installPage.refreshList();
                    }
                    return kotlin.Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            // Rethrows any throwable unchanged, checked ones included, as in AppScanTask.
            throw sneakyThrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
