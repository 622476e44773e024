/*
 * Bundles many background actions behind one Function0, with step choosing what invoke() does and
 * returns. Steps 0 and 3 count APKs on storage volumes and probe the local ADB port. Steps 2, 4
 * and 9 notify or cancel installer work, and 5 to 8 return the icon cache dir, the ABI list, the
 * preferences and a TLS 1.2 factory. Steps 10, 11 and 14 fetch the featured list, and 12, 13 and
 * 15 build rounded drawables. Results come back as plain Objects, so each caller must cast to its
 * step's type: Integer, InstallStatus, File, List, SharedPreferences, a drawable, fetchJson's
 * result or null.
 */
package app.mirolin.ui;

import android.content.Context;
import android.os.Build;

import app.adb.DownloadTask;
import app.adb.InstallStatus;
import app.adb.Installer;
import app.adb.TaskState;
import app.network.ApiClient;
import app.network.TlsSocketFactory;

import kotlin.Result.Failure;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import ui.Theme;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Background actions selected by {@code step}.
 */
public final class PreflightTask implements Function0 {

    private final int step;

    /**
     * Ignores its argument and delegates with step 16.
     */
    public PreflightTask(Integer ignored) {
        this(16);
    }

    public PreflightTask(int step) {
        this.step = step;
    }

    @Override
    public final Object invoke() {
        switch (step) {
            case 0: {
                // A null listing of /storage leaves the count at 0.
                File[] storageDirs = new File("/storage").listFiles();
                int sum = 0;
                if (storageDirs != null) {
                    ArrayList volumes = new ArrayList();
                    for (File file : storageDirs) {
                        // Only removable volumes, not the emulated or self mount points
                        if (file.isDirectory() && !Intrinsics.areEqual(file.getName(), "emulated")
                                && !Intrinsics.areEqual(file.getName(), "self")) {
                            volumes.add(file);
                        }
                    }
                    // For each volume, .apk files are counted case-insensitively, without
                    // recursion, in the volume root and two fixed subfolders; a folder that lists
                    // as null adds 0. For example, 2 APKs in the root and 3 in Download give 5 for
                    // that volume.
                    for (File volume : (ArrayList<File>) volumes) {
                        Iterator folders = ArraysKt.asList(new File[]{volume, new File(volume, "MiroLin"),
                                new File(volume, "Download")}).iterator();
                        while (folders.hasNext()) {
                            File[] files = ((File) folders.next()).listFiles();
                            int count = 0;
                            if (files != null) {
                                for (File entry : files) {
                                    if (entry.isFile()) {
                                        String name = entry.getName();
                                        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                                        if (StringsKt.endsWith(name, ".apk", true)) {
                                            ++count;
                                        }
                                    }
                                }
                            }
                            sum += count;
                        }
                    }
                }
                // The total across all folders and volumes is returned boxed as an Integer.
                return sum;
            }

            case 1:
                return Unit.INSTANCE;

            case 2:
                Installer.notifyListeners();
                return Unit.INSTANCE;

            case 3: {
                Socket socket;
                try {
                    socket = new Socket();
                } catch (Exception e) {
                    return InstallStatus.UNAVAILABLE;
                }
                try {
                    // Probes local port 5555 with a 600 ms connect timeout. Any connect failure
                    // closes the socket and yields UNAVAILABLE, except that an Error is rethrown
                    // after the close.
                    socket.connect(new InetSocketAddress("127.0.0.1", 5555), 600);
                } catch (Throwable connectError) {
                    try {
                        AppUtils.closeFinally(socket, connectError);
                    } catch (Exception closeError) {
                        return InstallStatus.UNAVAILABLE;
                    }
                    if (connectError instanceof Error) {
                        throw (Error) connectError;
                    }
                    return InstallStatus.UNAVAILABLE;
                }
                try {
                    // A successful connection is closed at once, because the probe only tests
                    // whether the port accepts connections.
                    socket.close();
                } catch (Exception e) {
                    return InstallStatus.UNAVAILABLE;
                }
                File filesDir = AppUtils.getApp().getFilesDir();
                // With the port open, READY depends only on an adbkey/approved file in the app's
                // files dir; without that file, the status is NEEDS_APPROVAL.
                return new File(filesDir, "adbkey/approved").exists() ? InstallStatus.READY : InstallStatus.NEEDS_APPROVAL;
            }

            case 4: {
                Iterator listeners = CollectionsKt.toList(Installer.listeners).iterator();
                // Calls each listener in turn on the calling thread; an exception from one stops
                // the rest.
                while (listeners.hasNext()) {
                    ((Function0) listeners.next()).invoke();
                }
                return Unit.INSTANCE;
            }

            case 5: {
                File file = new File(AppUtils.getApp().getCacheDir(), "icons");
                // The mkdirs result is not checked, so the File is returned whether or not the
                // directory exists.
                file.mkdirs();
                return file;
            }

            case 6: {
                List abis;
                // From API 21 on, SUPPORTED_ABIS is used in its given order: none gives an empty
                // list, one a singleton, and more a new ArrayList of all of them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String[] supported = Build.SUPPORTED_ABIS;
                    Intrinsics.checkNotNullExpressionValue(supported, "SUPPORTED_ABIS");
                    int length = supported.length;
                    if (length != 0) {
                        if (length != 1) {
                            abis = ArraysKt.toMutableList(supported);
                        } else {
                            abis = AppUtils.singletonListOf(supported[0]);
                        }
                    } else {
                        abis = CollectionsKt.emptyList();
                    }
                } else {
                    // Before API 21 only CPU_ABI and CPU_ABI2 exist. Null, blank and unknown
                    // values are dropped, and the LinkedHashSet keeps first-seen order while
                    // merging two equal values into one.
                    Iterable legacy = ArraysKt.asList(new String[]{Build.CPU_ABI, Build.CPU_ABI2});
                    ArrayList filtered = new ArrayList();
                    for (Object name : legacy) {
                        String abi = (String) name;
                        if (abi != null && !StringsKt.isBlank(abi) && !abi.equals("unknown")) {
                            filtered.add(name);
                        }
                    }
                    abis = CollectionsKt.toList(new LinkedHashSet(filtered));
                }
                return abis;
            }

            case 7:
                return AppUtils.getApp().getSharedPreferences("mirolin", Context.MODE_PRIVATE);

            case 8:
                // A TLS 1.2 wrapper factory is built only below API 21; if getting or initialising
                // the context fails, null is returned, as it is on newer platforms.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Object attempt;
                    try {
                        SSLContext context = SSLContext.getInstance("TLSv1.2");
                        context.init(null, null, null);
                        SSLSocketFactory base = context.getSocketFactory();
                        Intrinsics.checkNotNullExpressionValue(base, "getSocketFactory(...)");
                        attempt = new TlsSocketFactory(base);
                    } catch (Throwable th) {
                        attempt = new Failure(th);
                    }
                    return attempt instanceof Failure ? null : (TlsSocketFactory) attempt;
                }
                return null;

            case 9: {
                ArrayList tasks = Installer.tasks;
                // Holds the tasks list's lock while walking it. Queued tasks become CANCELLED,
                // downloading tasks only get cancelled set, and other states are left alone. Listeners
                // are notified after the lock is released.
                synchronized (tasks) {
                    for (DownloadTask task : (ArrayList<DownloadTask>) tasks) {
                        if (task.state == TaskState.QUEUED) {
                            task.cancelled = true;
                            task.state = TaskState.CANCELLED;
                        } else if (task.state == TaskState.DOWNLOADING) {
                            task.cancelled = true;
                        }
                    }
                }
                Installer.notifyListeners();
                return Unit.INSTANCE;
            }

            case 10:
                // Steps 10, 11 and 14 make the same call, each passing 8000 as the timeout
                // argument.
                return ApiClient.INSTANCE.fetchJson("/api/featured", 8000);

            case 11:
                return ApiClient.INSTANCE.fetchJson("/api/featured", 8000);

            case 12:
                // Steps 12, 13 and 15 build rounded drawables from theme colors, passing 40 for
                // the hint color and for the first accent variant, and 22 for the second accent
                // variant.
                return Theme.createRoundedDrawable(Theme.colorHint, 40, 0);

            case 13:
                return Theme.createRoundedDrawable(Theme.colorAccent, 40, 0);

            case 14:
                return ApiClient.INSTANCE.fetchJson("/api/featured", 8000);

            case 15:
                return Theme.createRoundedDrawable(Theme.colorAccent, 22, 0);

            default:
                // Any step outside 0 to 15 returns null, including the 16 set by the Integer
                // constructor.
                return null;
        }
    }
}
