/*
 * Supplies app icons as Drawables from four sources: installed packages, network icon URLs, APK
 * files and package names. All of them share one LRU cache under prefixed string keys, and each
 * key's suffix changes when its source changes, so stale entries stop being hit. The asynchronous
 * loaders first give the caller a cached icon or an initials placeholder, then start background
 * work through Dispatcher. A map of pending callbacks lets concurrent requests for one network
 * icon share a single download.
 */
package app.network;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import app.adb.ResponseHandler;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result.Failure;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.DispatchTask;
import app.mirolin.ui.PreflightTask;
import app.mirolin.ui.ResultHandler;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import ui.InitialsDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class AppIconLoader {
    public static final LruCache iconCache;
    public static final ConcurrentHashMap pendingLoads;
    public static final Lazy iconDir;

    static {
        // Android's LruCache counts entries when sizeOf is not overridden, so this holds up to 128
        // Drawables whatever their pixel size.
        iconCache = new LruCache(128);
        pendingLoads = new ConcurrentHashMap();
        iconDir = LazyKt.lazy(new PreflightTask(5));
    }

    /**
     * Decodes image bytes at a reduced size so that neither side exceeds 512 pixels. A bounds-only
     * pass reads the dimensions without allocating pixels, and the method returns null when those
     * dimensions cannot be read.
     */
    public static final Bitmap decodeSampled(byte[] bytes) {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, boundsOptions);
        if (boundsOptions.outWidth <= 0 || boundsOptions.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample size doubles until both sides fit: for 1500x900 it goes 1 (1500), 2 (750),
        // then 4 (375x225), so inSampleSize is 4.
        while (boundsOptions.outWidth / sampleSize > 512 || boundsOptions.outHeight / sampleSize > 512) {
            sampleSize *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
    }

    /**
     * The callback gets an immediate cached icon, system icon or placeholder. For an uncached
     * network icon, a background download is started as well.
     */
    public static void loadAppIcon(AppInfo app, Function1 callback) {
        Intrinsics.checkNotNullParameter(app, "app");
        if (app.pkg.length() > 0) {
            PackageInfo installed = PackageUtils.getPackageInfo(app.pkg);
            if (installed != null) {
                // Including the installed version code means an updated package misses its old
                // cache entry and its icon is loaded again.
                String key = "sys:" + app.pkg + ':' + PackageUtils.versionCodeOf(installed);
                Drawable cached = (Drawable) iconCache.get(key);
                if (cached != null) {
                    callback.invoke(cached);
                    return;
                }
                Drawable systemIcon = null;
                PackageItemInfo info = installed.applicationInfo;
                if (info != null) {
                    PackageManager packageManager = AppUtils.getApp().getPackageManager();
                    systemIcon = info.loadIcon(packageManager);
                }
                // A package with no application info or no icon falls through to the network path
                // below.
                if (systemIcon != null) {
                    iconCache.put(key, systemIcon);
                    callback.invoke(systemIcon);
                    return;
                }
            }
        }
        String icon = app.icon;
        if (icon == null) {
            icon = "";
        }
        // A missing icon URL becomes an empty string, so the key is still well formed and the
        // download is skipped.
        String key = "net:" + app.id + ':' + icon;
        Drawable cached = (Drawable) iconCache.get(key);
        if (cached != null) {
            callback.invoke(cached);
            return;
        }
        Drawable placeholder = null;
        // With a color set, the placeholder shows mark, or name when mark is empty, on that color;
        // without one it shows name with color 0.
        if (app.color != null) {
            String mark = app.mark;
            String name = mark.length() == 0 ? app.name : app.mark;
            int color = app.color;
            placeholder = new InitialsDrawable(name, color, 8);
        } else {
            String label = app.name;
            placeholder = new InitialsDrawable(label, 0, 30);
        }
        callback.invoke(placeholder);
        if (icon == null || icon.length() == 0) {
            return;
        }
        // Callbacks asking for the same network icon share a single download.
        boolean firstRequest = true;
        // The lookup and the insert must happen under one lock; otherwise two callers could both
        // find no list and both start the download.
        synchronized (pendingLoads) {
            List pending = (List) pendingLoads.get(key);
            if (pending != null) {
                pending.add(callback);
                firstRequest = false;
            } else {
                List waiting = CollectionsKt.arrayListOf(callback);
                pendingLoads.put(key, waiting);
            }
        }
        if (firstRequest) {
            Function0 task = new DispatchTask(key, icon, 4);
            Function1 handler = new ResultHandler(2, key);
            Dispatcher.runAsync(task, handler);
        }
    }

    /**
     * Gives the caller a cached icon or an initials placeholder right away, then extracts the APK
     * icon on a worker thread.
     */
    public static void loadApkIcon(File file, String label, Function1 callback) {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(label, "label");
        // The modification time in the key makes a rewritten file miss the cache.
        String key = "apk:" + file.getAbsolutePath() + ':' + file.lastModified();
        Drawable cached = (Drawable) iconCache.get(key);
        if (cached != null) {
            callback.invoke(cached);
            return;
        }
        Drawable placeholder = new InitialsDrawable(label, 0, 30);
        callback.invoke(placeholder);
        Function0 task = new DispatchTask(file, label, 5);
        Function1 handler = new ResponseHandler(callback, 2);
        Dispatcher.runAsync(task, handler);
    }

    /**
     * Parses the archive on the calling thread and always returns a Drawable. When parsing fails
     * it caches the placeholder too, so a broken file is not parsed again until its modification
     * time changes.
     */
    public static Drawable apkIconSync(File file, String label) {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(label, "label");
        String key = "apk:" + file.getAbsolutePath() + ':' + file.lastModified();
        Drawable cached = (Drawable) iconCache.get(key);
        if (cached != null) {
            return cached;
        }
        PackageManager packageManager = AppUtils.getApp().getPackageManager();
        Object loaded;
        try {
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), 0);
            Intrinsics.checkNotNull(archiveInfo);
            ApplicationInfo sourceInfo = archiveInfo.applicationInfo;
            Intrinsics.checkNotNull(sourceInfo);
            // An archive that is not installed has no resource paths, so both source directories
            // are pointed at the file before loadIcon reads its resources.
            sourceInfo.sourceDir = file.getPath();
            ApplicationInfo publicInfo = archiveInfo.applicationInfo;
            Intrinsics.checkNotNull(publicInfo);
            publicInfo.publicSourceDir = file.getPath();
            PackageItemInfo iconInfo = archiveInfo.applicationInfo;
            Intrinsics.checkNotNull(iconInfo);
            loaded = iconInfo.loadIcon(packageManager);
        } catch (Throwable e) {
            loaded = new Failure(e);
        }
        Drawable icon = (Drawable) (loaded instanceof Failure ? null : loaded);
        if (icon == null) {
            icon = new InitialsDrawable(label, 0, 30);
        }
        iconCache.put(key, icon);
        return icon;
    }

    public static Drawable packageIcon(String pkg, String label) {
        Intrinsics.checkNotNullParameter(pkg, "pkg");
        Intrinsics.checkNotNullParameter(label, "label");
        // The key has no version, so an updated package keeps its old icon until the entry is
        // evicted; a failed lookup caches the placeholder in the same way.
        String key = "pkg:".concat(pkg);
        Drawable cached = (Drawable) iconCache.get(key);
        if (cached == null) {
            Drawable applicationIcon = null;
            try {
                PackageManager packageManager = AppUtils.getApp().getPackageManager();
                applicationIcon = packageManager.getApplicationIcon(pkg);
            } catch (Exception exception) {
                applicationIcon = new InitialsDrawable(label, 0, 30);
            }
            Intrinsics.checkNotNull(applicationIcon);
            iconCache.put(key, applicationIcon);
            return applicationIcon;
        }
        return cached;
    }
}
