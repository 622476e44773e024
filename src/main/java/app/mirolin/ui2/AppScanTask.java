/*
 * Background work for InstallPage, with mode choosing what b() does. Mode 0 scans fixed download
 * folders and every directory under /storage for .apk archives and returns them as ApkEntry
 * objects. Modes 1 and 2 call the owner's updateStorageInfo and showPermissionPrompt. Any other
 * mode lists launchable, non-system installed apps as LocalApp objects. The only shared state is
 * the owner page, whose activity supplies the PackageManager and Context; results are returned,
 * not stored, so the caller of b() must hand them on, and any throwable leaves b() unchanged.
 */
package app.mirolin.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import app.network.AppIconLoader;
import app.network.PackageUtils;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AppScanTask implements Function0 {
    public final int mode;
    public final InstallPage owner;

    public AppScanTask(InstallPage installPage, int i) {
        this.mode = i;
        this.owner = installPage;
    }

    /**
     * Runs the branch chosen by mode on the calling thread and always returns a value: a list for
     * mode 0 and the default branch, kotlin.Unit.INSTANCE for modes 1 and 2.
     */
    @Override
    public final Object invoke() {
        try {
            InstallPage owner = this.owner;
            switch (this.mode) {
                case 0: {
                    // Roots scanned for .apk files; the second value marks removable (USB) storage
                    Pair appListItem = new Pair(new File(Environment.getExternalStorageDirectory(), "Download"), Boolean.FALSE);
                    Pair appListItem2 = new Pair(new File(Environment.getExternalStorageDirectory(), "MiroLin"), Boolean.FALSE);
                    // The three built-in roots come first in items, and entries are built in items
                    // order. When the final de-duplication sees one file twice, the built-in entry
                    // with fromUsb false wins over a /storage one.
                    ArrayList items = kotlin.collections.CollectionsKt.arrayListOf(appListItem, appListItem2, new Pair(new File(Environment.getExternalStorageDirectory(), "Download/MiroLin"), Boolean.FALSE));
                    // listFiles returns null when /storage is missing or cannot be read, and then
                    // only the built-in roots are scanned.
                    File[] fileArrListFiles = new File("/storage").listFiles();
                    if (fileArrListFiles != null) {
                        ArrayList arrayList = new ArrayList();
                        for (File file2 : fileArrListFiles) {
                            // Only directories pass, and only those for which neither w.a_2.a
                            // check against emulated or self holds.
                            if (file2.isDirectory() && !Intrinsics.areEqual(file2.getName(), "emulated") && !Intrinsics.areEqual(file2.getName(), "self")) {
                                arrayList.add(file2);
                            }
                        }
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            File file3 = (File) it.next();
                            Boolean boolValueOf = Boolean.TRUE;
                            // Each kept /storage directory yields three roots, all flagged TRUE:
                            // itself, its MiroLin folder and its Download folder. For example,
                            // /storage/ABCD gives /storage/ABCD, /storage/ABCD/MiroLin and
                            // /storage/ABCD/Download.
                            items.add(new Pair(file3, boolValueOf));
                            items.add(new Pair(new File(file3, "MiroLin"), boolValueOf));
                            items.add(new Pair(new File(file3, "Download"), boolValueOf));
                        }
                    }
                    PackageManager packageManager = owner.activity.getPackageManager();
                    ArrayList arrayList2 = new ArrayList();
                    Iterator it3 = items.iterator();
                    while (it3.hasNext()) {
                        Pair root = (Pair) it3.next();
                        File file5 = (File) root.getFirst();
                        boolean fromUsb = (Boolean) root.getSecond();
                        // A root that does not exist or cannot be listed gives null and adds
                        // nothing.
                        File[] fileArrListFiles2 = file5.listFiles();
                        if (fileArrListFiles2 != null) {
                            ArrayList arrayList3 = new ArrayList();
                            for (File file6 : fileArrListFiles2) {
                                // Only regular files are considered and subdirectories are never
                                // entered, so each root is scanned one level deep.
                                if (file6.isFile()) {
                                    String name = file6.getName();
                                    if (kotlin.text.StringsKt.endsWith(name, ".apk", true)) {
                                        arrayList3.add(file6);
                                    }
                                }
                            }
                            // The candidates of each root go through n.h_2.f0 with the number 40
                            // before any archive is parsed.
                            for (File file7 : (List<File>) kotlin.collections.CollectionsKt.take(arrayList3, 40)) {
                                PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(file7.getPath(), 0);
                                // An archive the package manager cannot parse gives null and
                                // produces no entry.
                                if (packageArchiveInfo == null) {
                                    continue;
                                }
                                ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                                if (applicationInfo != null) {
                                    // Info read from an archive has no install location, so
                                    // sourceDir and publicSourceDir must point at the file before
                                    // loadLabel can read the archive's resources.
                                    applicationInfo.sourceDir = file7.getPath();
                                    applicationInfo.publicSourceDir = file7.getPath();
                                }
                                ApplicationInfo applicationInfo2 = packageArchiveInfo.applicationInfo;
                                CharSequence charSequenceLoadLabel;
                                String label;
                                if (applicationInfo2 == null
                                        || (charSequenceLoadLabel = applicationInfo2.loadLabel(packageManager)) == null
                                        || (label = charSequenceLoadLabel.toString()) == null) {
                                    // With no application info or no label, the label comes from
                                    // u.d_2.P applied to the file.
                                    label = kotlin.io.FilesKt.getNameWithoutExtension(file7);
                                }
                                Drawable drawableApkIconSync = AppIconLoader.apkIconSync(file7, label);
                                String str = packageArchiveInfo.packageName;
                                String str2 = packageArchiveInfo.versionName;
                                if (str2 == null) {
                                    str2 = "";
                                }
                                String installedPackage = packageArchiveInfo.packageName;
                                // installed is true whenever PackageUtils finds a package with the
                                // archive's package name; version numbers are not compared here.
                                PackageInfo installedInfo = PackageUtils.getPackageInfo(installedPackage);
                                arrayList2.add(new ApkEntry(file7, label, str, str2, installedInfo != null, fromUsb, drawableApkIconSync));
                            }
                        }
                    }
                    HashSet seenPaths = new HashSet();
                    ArrayList arrayList4 = new ArrayList();
                    for (Object next2 : arrayList2) {
                        // getCanonicalPath resolves symlinks and relative parts, so one file
                        // reached through two roots keeps only its first entry. It can throw
                        // IOException, which the outer catch rethrows.
                        if (seenPaths.add(((ApkEntry) next2).file.getCanonicalPath())) {
                            arrayList4.add(next2);
                        }
                    }
                    // The de-duplicated list is returned through n.h_2.e0 with SortComparator(3),
                    // which compares entries by fromUsb.
                    return kotlin.collections.CollectionsKt.sortedWith(arrayList4, new SortComparator(3));
                }
                case 1:
                    owner.updateStorageInfo();
                    return kotlin.Unit.INSTANCE;
                case 2:
                    owner.showPermissionPrompt();
                    return kotlin.Unit.INSTANCE;
                default: {
                    Context context = owner.activity;
                    PackageManager packageManager = context.getPackageManager();
                    LinkedHashSet linkedHashSet = new LinkedHashSet();
                    // Both leanback and ordinary launcher activities are queried, so apps with
                    // either kind of entry point are found. The LinkedHashSet keeps one copy of
                    // each package, in first-seen order.
                    for (String str : (List<String>) kotlin.collections.CollectionsKt.listOf(new String[]{"android.intent.category.LEANBACK_LAUNCHER", "android.intent.category.LAUNCHER"})) {
                        Iterable iterableQueryIntentActivities = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory(str), 0);
                        for (ResolveInfo resolveInfo : (Iterable<ResolveInfo>) iterableQueryIntentActivities) {
                            linkedHashSet.add(resolveInfo.activityInfo.packageName);
                        }
                    }
                    // The app's own package is removed, so the list never includes itself.
                    linkedHashSet.remove(context.getPackageName());
                    ArrayList arrayList = new ArrayList();
                    for (String str2 : (LinkedHashSet<String>) linkedHashSet) {
                        Object failure;
                        try {
                            // getPackageInfo throws for a package that is gone since the query.
                            // The catch turns that into an kotlin.Result.Failure value, which is dropped below
                            // just like a null.
                            PackageInfo packageInfo = packageManager.getPackageInfo(str2, 0);
                            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                            if (applicationInfo == null) {
                                failure = null;
                            } else {
                                int flags = applicationInfo.flags;
                                // System app that has not been updated by the user
                                boolean system = (flags & 1) != 0 && (flags & 0x80) == 0;
                                String string = applicationInfo.loadLabel(packageManager).toString();
                                String str3 = packageInfo.versionName;
                                if (str3 == null) {
                                    str3 = "";
                                }
                                // The size comes from PackageUtils.apkSize, and the install time
                                // from lastUpdateTime in milliseconds.
                                long apkSize = PackageUtils.apkSize(applicationInfo);
                                String str4 = applicationInfo.sourceDir;
                                long lastUpdateTime = packageInfo.lastUpdateTime;
                                failure = new LocalApp(str2, string, str3, apkSize, str4, lastUpdateTime, system);
                            }
                        } catch (Throwable th) {
                            failure = new kotlin.Result.Failure(th);
                        }
                        LocalApp localApp = (LocalApp) (failure instanceof kotlin.Result.Failure ? null : failure);
                        if (localApp != null) {
                            arrayList.add(localApp);
                        }
                    }
                    // Only non-system apps are returned, unsorted, in the order the launcher
                    // queries produced them.
                    ArrayList userApps = new ArrayList();
                    for (Object obj : arrayList) {
                        if (!((LocalApp) obj).system) {
                            userApps.add(obj);
                        }
                    }
                    return userApps;
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow rethrows any throwable, checked ones included, without wrapping it, even
            // though b() declares none.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is thrown as is; the
     * RuntimeException return type only allows callers to write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
