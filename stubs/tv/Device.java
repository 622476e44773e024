/*
 * The TV's side of installing, as the host plays it under Robolectric: the package manager that
 * takes an APK (parsed by Android's own parser, refused as a device refuses a downgrade or a
 * different signer, then listed with a launcher activity), removes a package, and reports free
 * space, and the TV's user, who answers "allow USB debugging?". The adb daemon's stand-in and the
 * system installer (TvSession) hand their work to it.
 */
package tv;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import adbd.AdbDaemon;

import static org.robolectric.Shadows.shadowOf;

public final class Device implements AdbDaemon.Device {
    /** The user's answer to "allow USB debugging?": "always allow", unless a test has them refuse. */
    public volatile boolean userAllowsDebugging = true;

    /**
     * Free space (16 GiB of storage, 9.5 GiB of it available, in 4 KiB blocks), the shared storage
     * volume, MiroLin's own uid, and no access to all files until the user allows it.
     */
    static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4194304, 2490368, 2490368);
        ShadowStatFs.registerStats(app.getFilesDir(), 4194304, 2490368, 2490368);
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        shadowOf(app).denyPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    @Override
    public synchronized String install(byte[] apk) {
        try {
            Application app = RuntimeEnvironment.getApplication();
            File file = Files.createTempFile("installed", ".apk").toFile();
            Files.write(file.toPath(), apk);
            PackageManager pm = app.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            if (info == null) {
                return "Failure [INSTALL_PARSE_FAILED_NOT_APK]";
            }
            PackageInfo old = installed(info.packageName);
            if (old != null && old.getLongVersionCode() > info.getLongVersionCode()) {
                return "Failure [INSTALL_FAILED_VERSION_DOWNGRADE]";
            }
            if (old != null && !Arrays.equals(old.signatures, info.signatures)) {
                return "Failure [INSTALL_FAILED_UPDATE_INCOMPATIBLE: signatures do not match]";
            }
            long now = System.currentTimeMillis();
            info.applicationInfo.sourceDir = file.getPath();
            info.applicationInfo.publicSourceDir = file.getPath();
            info.firstInstallTime = old != null ? old.firstInstallTime : now;
            info.lastUpdateTime = now;
            ShadowPackageManager shadow = shadowOf(pm);
            shadow.installPackage(info);
            ComponentName main = new ComponentName(info.packageName, info.packageName + ".MainActivity");
            shadow.addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            launcher.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
            shadow.addIntentFilterForActivity(main, launcher);
            return "Success";
        } catch (Exception e) {
            return "Failure [INSTALL_FAILED_INTERNAL_ERROR: " + e + "]";
        }
    }

    @Override
    public synchronized String uninstall(String pkg) {
        if (installed(pkg) == null) {
            return "Failure [DELETE_FAILED_INTERNAL_ERROR]";
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(pkg);
        return "Success";
    }

    @Override
    public boolean allowsDebugging() {
        try {
            // The user reads the question for a moment before answering.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return userAllowsDebugging;
    }

    private static PackageInfo installed(String pkg) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
