/*
 * Answers questions about installed packages and device compatibility through PackageManager.
 * getPackageInfo is the lookup the others build on: versionState compares its version code with a
 * catalogue entry, and the icon loader keys its cache on it. incompatibilityReason returns a
 * user-facing message or null, checking the API level before the ABIs against the list held in
 * supportedAbis.
 */
package app.network;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Result.Failure;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.PreflightTask;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class PackageUtils {
    public static final Lazy supportedAbis = LazyKt.lazy(new PreflightTask(6));

    /**
     * Adds up the base APK and any split APKs on disk; a path that throws counts as 0, and
     * File.length already gives 0 for a missing file. For example, a 10 MB base plus splits of 2
     * MB and 1 MB gives 13 MB.
     */
    public static final long apkSize(ApplicationInfo appInfo) {
        Object baseSize;
        try {
            baseSize = new File(appInfo.sourceDir).length();
        } catch (Throwable e) {
            baseSize = new Failure(e);
        }
        long totalSize = ((Number) (baseSize instanceof Failure ? 0L : baseSize)).longValue();
        // splitSourceDirs exists only from API 21, so older devices report the base APK alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] splitSourceDirs = appInfo.splitSourceDirs;
            if (splitSourceDirs != null) {
                for (String splitDir : splitSourceDirs) {
                    Object splitSize;
                    try {
                        splitSize = new File(splitDir).length();
                    } catch (Throwable e) {
                        splitSize = new Failure(e);
                    }
                    if (splitSize instanceof Failure) {
                        splitSize = 0L;
                    }
                    totalSize += ((Number) splitSize).longValue();
                }
            }
        }
        return totalSize;
    }

    public static final String incompatibilityReason(AppInfo app) {
        Intrinsics.checkNotNullParameter(app, "app");
        int sdk = Build.VERSION.SDK_INT;
        int minSdk = app.minSdk;
        // A too-high API level is reported before any ABI mismatch: minSdk 26 on a device at API
        // 24 gives the message with version name 8.
        if (minSdk > sdk) {
            String versionLabel = androidVersionName(minSdk);
            return "需要 Android " + versionLabel + " 或更高版本";
        }
        Collection abis = (Collection) app.abis;
        // An empty ABI list means no restriction. Otherwise one declared ABI found in the cached
        // list is enough, and the message shows the whole cached list.
        if (!abis.isEmpty()) {
            boolean empty = abis.isEmpty();
            boolean any = false;
            if (!empty) {
                Iterator it = abis.iterator();
                while (it.hasNext()) {
                    String abi = (String) it.next();
                    if (((List) supportedAbis.getValue()).contains(abi)) {
                        any = true;
                        break;
                    }
                }
            }
            if (any) {
                return null;
            }
            return "这台设备的处理器（" + CollectionsKt.joinToString((List) supportedAbis.getValue(), ", ", "", "", -1, "...", null) + "）不支持";
        }
        return null;
    }

    /**
     * Returns null when the package is not installed or the lookup throws for any other reason, so
     * callers treat null as not installed.
     */
    public static PackageInfo getPackageInfo(String pkg) {
        Intrinsics.checkNotNullParameter(pkg, "pkg");
        try {
            PackageManager pm = AppUtils.getApp().getPackageManager();
            Intrinsics.checkNotNullExpressionValue(pm, "getPackageManager(...)");
            return pm.getPackageInfo(pkg, 0);
        } catch (Exception exception) {
            return null;
        }
    }

    public static String androidVersionName(int apiLevel) {
        Pair[] versions = {
                new Pair(21, "5.0"),
                new Pair(22, "5.1"),
                new Pair(23, "6"),
                new Pair(24, "7"),
                new Pair(25, "7.1"),
                new Pair(26, "8"),
                new Pair(27, "8.1"),
                new Pair(28, "9"),
                new Pair(29, "10"),
                new Pair(30, "11"),
                new Pair(31, "12"),
                new Pair(32, "12L"),
                new Pair(33, "13"),
                new Pair(34, "14"),
                new Pair(35, "15")};
        LinkedHashMap map = new LinkedHashMap(AppUtils.newCapacity(15));
        // The map is rebuilt on every call, and levels outside 21 to 35 fall back to a plain
        // label, so 36 gives "API 36".
        for (int index = 0; index < 15; index++) {
            Pair version = versions[index];
            map.put(version.getFirst(), version.getSecond());
        }
        String name = (String) map.get(apiLevel);
        if (name == null) {
            name = "API " + apiLevel;
        }
        return name;
    }

    public static UpdateState versionState(AppInfo app) {
        Intrinsics.checkNotNullParameter(app, "app");
        String pkg = app.pkg;
        // An empty pkg or a package that is not installed gives NONE. Otherwise OLDER means the
        // installed code is lower, for example installed 5 against catalogue 7.
        if (pkg.length() == 0) {
            return UpdateState.NONE;
        }
        PackageInfo info = getPackageInfo(pkg);
        if (info == null) {
            return UpdateState.NONE;
        }
        long installed = versionCodeOf(info);
        long available = app.versionCode;
        if (installed == available) {
            return UpdateState.SAME;
        }
        if (installed < available) {
            return UpdateState.OLDER;
        }
        return UpdateState.NEWER;
    }

    public static final long versionCodeOf(PackageInfo info) {
        // From API 28 the long version code includes the major version in its upper 32 bits;
        // earlier releases have only the int field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return info.getLongVersionCode();
        }
        return ((long) info.versionCode);
    }
}
