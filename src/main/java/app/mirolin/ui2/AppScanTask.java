/*
 * Background work for InstallPage, with mode choosing what invoke() does. Mode 0 scans fixed
 * download folders and every directory under /storage for .apk archives and returns them as
 * ApkEntry objects. Modes 1 and 2 call the owner's updateStorageInfo and showPermissionPrompt. Any
 * other mode lists launchable, non-system installed apps as LocalApp objects. The only shared state
 * is the owner page, whose activity supplies the PackageManager and Context; results are returned,
 * not stored, so the caller of invoke() must hand them on, and any throwable leaves invoke()
 * unchanged.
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

    public AppScanTask(InstallPage installPage, int mode) {
        this.mode = mode;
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
                    Pair downloadRoot = new Pair(new File(Environment.getExternalStorageDirectory(), "Download"), Boolean.FALSE);
                    Pair miroLinRoot = new Pair(new File(Environment.getExternalStorageDirectory(), "MiroLin"), Boolean.FALSE);
                    // The three built-in roots come first in roots, and entries are built in roots
                    // order. When the final de-duplication sees one file twice, the built-in entry
                    // with fromUsb false wins over a /storage one.
                    ArrayList roots = kotlin.collections.CollectionsKt.arrayListOf(downloadRoot, miroLinRoot, new Pair(new File(Environment.getExternalStorageDirectory(), "Download/MiroLin"), Boolean.FALSE));
                    // listFiles returns null when /storage is missing or cannot be read, and then
                    // only the built-in roots are scanned.
                    File[] storageDirs = new File("/storage").listFiles();
                    if (storageDirs != null) {
                        ArrayList volumes = new ArrayList();
                        for (File dir : storageDirs) {
                            // Only directories pass, and only those for which neither Intrinsics.areEqual
                            // check against emulated or self holds.
                            if (dir.isDirectory() && !Intrinsics.areEqual(dir.getName(), "emulated") && !Intrinsics.areEqual(dir.getName(), "self")) {
                                volumes.add(dir);
                            }
                        }
                        Iterator it = volumes.iterator();
                        while (it.hasNext()) {
                            File volume = (File) it.next();
                            Boolean removable = Boolean.TRUE;
                            // Each kept /storage directory yields three roots, all flagged TRUE:
                            // itself, its MiroLin folder and its Download folder. For example,
                            // /storage/ABCD gives /storage/ABCD, /storage/ABCD/MiroLin and
                            // /storage/ABCD/Download.
                            roots.add(new Pair(volume, removable));
                            roots.add(new Pair(new File(volume, "MiroLin"), removable));
                            roots.add(new Pair(new File(volume, "Download"), removable));
                        }
                    }
                    PackageManager packageManager = owner.activity.getPackageManager();
                    ArrayList entries = new ArrayList();
                    Iterator rootIt = roots.iterator();
                    while (rootIt.hasNext()) {
                        Pair root = (Pair) rootIt.next();
                        File rootDir = (File) root.getFirst();
                        boolean fromUsb = (Boolean) root.getSecond();
                        // A root that does not exist or cannot be listed gives null and adds
                        // nothing.
                        File[] rootFiles = rootDir.listFiles();
                        if (rootFiles != null) {
                            ArrayList apkFiles = new ArrayList();
                            for (File candidate : rootFiles) {
                                // Only regular files are considered and subdirectories are never
                                // entered, so each root is scanned one level deep.
                                if (candidate.isFile()) {
                                    String name = candidate.getName();
                                    if (kotlin.text.StringsKt.endsWith(name, ".apk", true)) {
                                        apkFiles.add(candidate);
                                    }
                                }
                            }
                            // The candidates of each root go through CollectionsKt.take with the number 40
                            // before any archive is parsed.
                            for (File apkFile : (List<File>) kotlin.collections.CollectionsKt.take(apkFiles, 40)) {
                                PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(apkFile.getPath(), 0);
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
                                    applicationInfo.sourceDir = apkFile.getPath();
                                    applicationInfo.publicSourceDir = apkFile.getPath();
                                }
                                ApplicationInfo labelSource = packageArchiveInfo.applicationInfo;
                                CharSequence loadedLabel;
                                String label;
                                if (labelSource == null
                                        || (loadedLabel = labelSource.loadLabel(packageManager)) == null
                                        || (label = loadedLabel.toString()) == null) {
                                    // With no application info or no label, the label comes from
                                    // FilesKt.getNameWithoutExtension applied to the file.
                                    label = kotlin.io.FilesKt.getNameWithoutExtension(apkFile);
                                }
                                Drawable icon = AppIconLoader.apkIconSync(apkFile, label);
                                String packageName = packageArchiveInfo.packageName;
                                String versionName = packageArchiveInfo.versionName;
                                if (versionName == null) {
                                    versionName = "";
                                }
                                String installedPackage = packageArchiveInfo.packageName;
                                // installed is true whenever PackageUtils finds a package with the
                                // archive's package name; version numbers are not compared here.
                                PackageInfo installedInfo = PackageUtils.getPackageInfo(installedPackage);
                                entries.add(new ApkEntry(apkFile, label, packageName, versionName, installedInfo != null, fromUsb, icon));
                            }
                        }
                    }
                    HashSet seenPaths = new HashSet();
                    ArrayList uniqueEntries = new ArrayList();
                    for (Object entry : entries) {
                        // getCanonicalPath resolves symlinks and relative parts, so one file
                        // reached through two roots keeps only its first entry. It can throw
                        // IOException, which the outer catch rethrows.
                        if (seenPaths.add(((ApkEntry) entry).file.getCanonicalPath())) {
                            uniqueEntries.add(entry);
                        }
                    }
                    // The de-duplicated list is returned through CollectionsKt.sortedWith with SortComparator(3),
                    // which compares entries by fromUsb.
                    return kotlin.collections.CollectionsKt.sortedWith(uniqueEntries, new SortComparator(3));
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
                    LinkedHashSet packageNames = new LinkedHashSet();
                    // Both leanback and ordinary launcher activities are queried, so apps with
                    // either kind of entry point are found. The LinkedHashSet keeps one copy of
                    // each package, in first-seen order.
                    for (String category : (List<String>) kotlin.collections.CollectionsKt.listOf(new String[]{"android.intent.category.LEANBACK_LAUNCHER", "android.intent.category.LAUNCHER"})) {
                        Iterable activities = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory(category), 0);
                        for (ResolveInfo resolveInfo : (Iterable<ResolveInfo>) activities) {
                            packageNames.add(resolveInfo.activityInfo.packageName);
                        }
                    }
                    // The app's own package is removed, so the list never includes itself.
                    packageNames.remove(context.getPackageName());
                    ArrayList apps = new ArrayList();
                    for (String packageName : (LinkedHashSet<String>) packageNames) {
                        Object outcome;
                        try {
                            // getPackageInfo throws for a package that is gone since the query.
                            // The catch turns that into a kotlin.Result.Failure value, which is dropped below
                            // just like a null.
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                            if (applicationInfo == null) {
                                outcome = null;
                            } else {
                                int flags = applicationInfo.flags;
                                // System app that has not been updated by the user
                                boolean system = (flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
                                String label = applicationInfo.loadLabel(packageManager).toString();
                                String versionName = packageInfo.versionName;
                                if (versionName == null) {
                                    versionName = "";
                                }
                                // The size comes from PackageUtils.apkSize, and the install time
                                // from lastUpdateTime in milliseconds.
                                long apkSize = PackageUtils.apkSize(applicationInfo);
                                String sourceDir = applicationInfo.sourceDir;
                                long lastUpdateTime = packageInfo.lastUpdateTime;
                                outcome = new LocalApp(packageName, label, versionName, apkSize, sourceDir, lastUpdateTime, system);
                            }
                        } catch (Throwable error) {
                            outcome = new kotlin.Result.Failure(error);
                        }
                        LocalApp localApp = (LocalApp) (outcome instanceof kotlin.Result.Failure ? null : outcome);
                        if (localApp != null) {
                            apps.add(localApp);
                        }
                    }
                    // Only non-system apps are returned, unsorted, in the order the launcher
                    // queries produced them.
                    ArrayList userApps = new ArrayList();
                    for (Object app : apps) {
                        if (!((LocalApp) app).system) {
                            userApps.add(app);
                        }
                    }
                    return userApps;
                }
            }
        } catch (Throwable throwable) {
            // sneakyThrow rethrows any throwable, checked ones included, without wrapping it, even
            // though invoke() declares none.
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
