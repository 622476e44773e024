/*
 * Callbacks for InstallPage that take the results of background work and apply them to the page,
 * with mode choosing the handler in c(). Mode 0 rebuilds the grid of .apk tiles from an base.Result
 * result, but only while the page's focusIndex is 3, and gives the activity the count of entries
 * with fromUsb set. Mode 1 restyles the tabs. Mode 2 stores the installed-app list, refreshes it
 * and starts a BackgroundTask with the local version codes; that task's result comes back to a new
 * AppListBinder in mode 3, which stores the parsed updates keyed by package. When the base.Result
 * carries an kotlin.Result.Failure value, modes 0 and 2 use kotlin.collections.CollectionsKt.emptyList() in its place and mode 3 does nothing.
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

    public AppListBinder(InstallPage installPage, int i) {
        this.mode = i;
        this.owner = installPage;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            // kotlin.collections.CollectionsKt.emptyList() stands in for the list whenever a result holds an kotlin.Result.Failure value.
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
                            // activity's activeCount, and updateTabVisibility runs after that.
                            if (((ApkEntry) element).fromUsb && ++usbCount < 0) {
                                kotlin.collections.CollectionsKt.throwCountOverflow();
                                throw null;
                            }
                        }
                        MainActivity mainActivityActivity = installPage.activity;
                        mainActivityActivity.activeCount = usbCount;
                        mainActivityActivity.updateTabVisibility();
                        // An empty list shows two messages instead of tiles. The first says no
                        // .apk packages were found. The second says a USB drive is detected when
                        // inserted and names the drive root, MiroLin and Download as places for the
                        // files.
                        if (list.isEmpty()) {
                            LinearLayout linearLayoutVerticalLayoutAuto = AppUtils.verticalLayoutAuto(mainActivityActivity, 10, 2);
                            linearLayoutVerticalLayoutAuto.setPadding(0, AppUtils.dpToPx(16), 0, 0);
                            linearLayoutVerticalLayoutAuto.addView(AppUtils.createText(installPage.activity, "没有找到 .apk 安装包", 28, Theme.colorAccent, FontWeight.MED, 16));
                            TextView tvCreateText = AppUtils.createText(installPage.activity, "插入 U 盘后会自动检测。请把 .apk 放在 U 盘根目录、MiroLin 或 Download 文件夹中", 23, Theme.colorOutline, null, 24);
                            tvCreateText.setMaxLines(2);
                            linearLayoutVerticalLayoutAuto.addView(tvCreateText);
                            listContainer.addView(linearLayoutVerticalLayoutAuto);
                        } else {
                            // Each element from kotlin.collections.CollectionsKt.chunked(list, 4) is used as a List of entries and
                            // becomes one horizontal row.
                            Iterable rows = kotlin.collections.CollectionsKt.chunked(list, 4);
                            for (Object chunk : rows) {
                                List row = (List) chunk;
                                LinearLayout linearLayoutHorizontalLayoutAuto = AppUtils.horizontalLayoutAuto(mainActivityActivity, 28, 2);
                                // With clipping off on the row, a tile drawn larger than its slot
                                // is not cut at the row's bounds.
                                linearLayoutHorizontalLayoutAuto.setClipChildren(false);
                                linearLayoutHorizontalLayoutAuto.setClipToPadding(false);
                                for (Object item : row) {
                                    ApkEntry app = (ApkEntry) item;
                                    ImageView imageView = new ImageView(mainActivityActivity);
                                    imageView.setImageDrawable(app.icon);
                                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    // The badge reads U 盘 (USB drive) in accent colors for fromUsb
                                    // entries, and 本机 (this device) in outline colors otherwise.
                                    String str = app.fromUsb ? "U 盘" : "本机";
                                    int iColorAccent = app.fromUsb ? Theme.colorAccent : Theme.colorOutline;
                                    TextView tvCreateText2 = AppUtils.createText(installPage.activity, str, 17, iColorAccent, FontWeight.BOLD, 16);
                                    tvCreateText2.setBackground(Theme.createRoundedDrawable(app.fromUsb ? Theme.colorScrim : Theme.colorOverlayLow, 999, 0));
                                    tvCreateText2.setPadding(AppUtils.dpToPx(12), AppUtils.dpToPx(3), AppUtils.dpToPx(12), AppUtils.dpToPx(3));
                                    LinearLayout linearLayoutHorizontalLayoutAuto2 = AppUtils.horizontalLayoutAuto(mainActivityActivity, 18, 2);
                                    LayoutUtils.setPaddingScaled(22, linearLayoutHorizontalLayoutAuto2, AppUtils.dpToPx(24), AppUtils.dpToPx(22), AppUtils.dpToPx(24));
                                    linearLayoutHorizontalLayoutAuto2.addView(imageView, AppUtils.linearParams(AppUtils.dpToPx(86), AppUtils.dpToPx(86), 4));
                                    LinearLayout linearLayoutVerticalLayoutAuto2 = AppUtils.verticalLayoutAuto(mainActivityActivity, 7, 2);
                                    LinearLayout linearLayoutHorizontalLayoutAuto3 = AppUtils.horizontalLayoutAuto(mainActivityActivity, 10, 2);
                                    linearLayoutHorizontalLayoutAuto3.addView(tvCreateText2);
                                    // Installed packages get the extra note 可覆盖更新, saying the
                                    // package can be installed over the present one.
                                    if (app.installed) {
                                        linearLayoutHorizontalLayoutAuto3.addView(AppUtils.createText(installPage.activity, "可覆盖更新", 17, Theme.colorSuccess, FontWeight.MED, 16));
                                    }
                                    linearLayoutVerticalLayoutAuto2.addView(linearLayoutHorizontalLayoutAuto3);
                                    linearLayoutVerticalLayoutAuto2.addView(AppUtils.createText(installPage.activity, app.label, 25, Theme.colorAccent, FontWeight.MED, 16));
                                    String str2 = app.versionName;
                                    // The scan stores an empty versionName when the archive has
                                    // none, and that is shown as 本地包 (local package).
                                    if (str2.length() == 0) {
                                        str2 = "本地包";
                                    }
                                    // The size is the file's length read at bind time, so a file
                                    // deleted since the scan shows a size of 0 bytes.
                                    TextView subtitle = AppUtils.createText(installPage.activity, str2 + " · " + AppUtils.formatSize(app.file.length()), 19, Theme.colorDivider, null, 24);
                                    if (SdkVersion.supportsLollipop) {
                                        ViewStyles.enableTabularNumbers(subtitle);
                                    }
                                    linearLayoutVerticalLayoutAuto2.addView(subtitle);
                                    linearLayoutHorizontalLayoutAuto2.addView(linearLayoutVerticalLayoutAuto2, new LinearLayout.LayoutParams(0, -2, 1.0f));
                                    AppUtils.applyFocusStyle(linearLayoutHorizontalLayoutAuto2, TileSpecs.createDefaultSpec(28, 1.055f, 0, null, 28));
                                    // A click runs ActionClickListener with code 6. The long click
                                    // and the R.id.tag_menu tag share one DispatchTask with code
                                    // 8, so code reading the tag gets the same task the long press
                                    // runs.
                                    linearLayoutHorizontalLayoutAuto2.setOnClickListener(new ActionClickListener(installPage, app, 6));
                                    DispatchTask dispatchTask = new DispatchTask(installPage, app, 8);
                                    linearLayoutHorizontalLayoutAuto2.setOnLongClickListener(new LongClickHandler(0, dispatchTask));
                                    linearLayoutHorizontalLayoutAuto2.setTag(R.id.tag_menu, dispatchTask);
                                    // Only the first tile built, the first entry of the first row,
                                    // becomes focusView.
                                    if (installPage.focusView == null) {
                                        installPage.focusView = linearLayoutHorizontalLayoutAuto2;
                                    }
                                    // Each tile is 390 by 204 dp, and its icon is 86 by 86 dp.
                                    linearLayoutHorizontalLayoutAuto.addView(linearLayoutHorizontalLayoutAuto2, AppUtils.linearParams(AppUtils.dpToPx(390), AppUtils.dpToPx(204), 4));
                                }
                                listContainer.addView(linearLayoutHorizontalLayoutAuto);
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
                    Object value2 = ((base.Result) obj).value;
                    InstallPage installPage2 = this.owner;
                    List list2 = (List) (value2 instanceof kotlin.Result.Failure ? emptyList : value2);
                    // apps is replaced before refreshList runs. The title shows the count followed
                    // by a hint to long-press OK to manage.
                    installPage2.apps = list2;
                    installPage2.titleView.setText(list2.size() + " 个 · 长按 OK 管理");
                    installPage2.refreshList();
                    JSONObject localVersions = new JSONObject();
                    // localVersions maps each package to its version code, leaving out those for
                    // which PackageUtils.getPackageInfo returns null.
                    for (LocalApp localApp : (List<LocalApp>) installPage2.apps) {
                        PackageInfo packageInfo = PackageUtils.getPackageInfo(localApp.packageName);
                        if (packageInfo != null) {
                            localVersions.put(localApp.packageName, PackageUtils.versionCodeOf(packageInfo));
                        }
                    }
                    // BackgroundTask 2 receives the map, and its result goes to a new
                    // AppListBinder in mode 3, which falls into the default branch.
                    Dispatcher.runAsync(new BackgroundTask(2, localVersions), new AppListBinder(installPage2, 3));
                    return kotlin.Unit.INSTANCE;
                }
                default: {
                    Object value3 = ((base.Result) obj).value;
                    // An kotlin.Result.Failure result leaves updateMap as it was and refreshes nothing.
                    if (!(value3 instanceof kotlin.Result.Failure)) {
                        InstallPage installPage3 = this.owner;
                        List<AppInfo> appList = AppUtils.parseAppList(((JSONObject) value3).optJSONArray("updates"));
                        // The capacity is newCapacity applied to n.j.U(appList), floored at 16.
                        // The LinkedHashMap keeps the order of the updates array.
                        int capacity = AppUtils.newCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(appList, 10));
                        Map map = new LinkedHashMap(capacity >= 16 ? capacity : 16);
                        for (Object appInfo : appList) {
                            // A later update with the same pkg overwrites an earlier one.
                            map.put(((AppInfo) appInfo).pkg, appInfo);
                        }
                        installPage3.updateMap = map;
                        installPage3.activity.updateTabVisibility();
                        installPage3.refreshList();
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
