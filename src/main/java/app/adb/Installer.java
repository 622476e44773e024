/*
 * Runs app installs through a queue. enqueue adds non-duplicate tasks to a shared list and to a
 * blocking queue, which is handed to the mirolin-install thread started in the static initializer.
 * install takes one task through several steps: compatibility and space checks, a download or a
 * local file, then SHA-256, package-name and signer checks, then a local ADB install, falling back
 * to the system installer. Each step sets the task's state, reports it to
 * /api/push/{pushId}/progress and posts a listener refresh to the main thread. fail and complete are
 * the two terminal paths, and complete also prunes icon cache entries and reports the install code
 * as used.
 */
package app.adb;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.util.LruCache;

import app.mirolin.MiroLinApp;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.text.StringsKt;
import app.network.ApiClient;
import app.network.ApiException;
import app.network.AppIconLoader;
import app.network.AppInfo;
import app.network.Dispatcher;
import app.network.PackageUtils;
import app.network.Prefs;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.DispatchTask;
import app.mirolin.ui.PreflightTask;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装中心：下载、校验、安装一体。任务进入队列，每步进展上报 /api/push/{id}/progress。
 */
public final class Installer {

    /**
     * Time in epoch milliseconds before which install skips ADB. It is set ten minutes ahead after
     * an ADB timeout or EOF, and while it is 0 ADB is tried right away.
     */
    public static volatile long adbBlockedUntil = 0;
    public static final Installer INSTANCE = new Installer();

    /**
     * Every task ever enqueued, guarded by synchronizing on this list. Finished tasks stay here,
     * so the duplicate check in enqueue tells them apart by state.
     */
    public static final ArrayList<DownloadTask> tasks = new ArrayList<>();
    /**
     * Every task added to tasks is also put here, in the same order.
     */
    public static final LinkedBlockingQueue<DownloadTask> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Insertion-ordered set of listeners, so adding the same Function0 twice keeps one entry.
     */
    public static final LinkedHashSet<Function0> listeners = new LinkedHashSet<>();
    /**
     * install sets this to READY once an ADB connection succeeds. uninstall answers
     * false without doing any work unless it is READY.
     */
    public static volatile InstallStatus state = InstallStatus.UNKNOWN;
    /**
     * Maps an install code (task.installCode) to the time complete last reported it as used, so repeat
     * reports can be throttled.
     */
    public static final ConcurrentHashMap<String, Long> codeUsedAt = new ConcurrentHashMap<>();

    public static List<DownloadTask> getTasks() {
        // The copy is taken under the lock, so callers can iterate it without holding the lock
        // while the list changes.
        synchronized (tasks) { return CollectionsKt.toList(tasks); }
    }

    public static boolean hasUnfinishedTasks() {
        // Returns true if any task in the snapshot is unfinished; an empty list gives false.
        List<DownloadTask> snapshot = getTasks();
        if (snapshot.isEmpty()) return false;
        for (DownloadTask task : snapshot) if (!task.isFinished()) return true;
        return false;
    }

    public static void enqueue(List<DownloadTask> list) {
        synchronized (tasks) {
            // The existing list is re-sorted under the lock before new tasks are appended, so the
            // new entries land after the sorted ones.
            CollectionsKt.sortWith(tasks, ComparisonsKt.compareBy(new ResultMapper(4)));
            for (DownloadTask task : list) {
                boolean dup = false;
                for (DownloadTask existing : tasks) {
                    // A task is dropped only when an unfinished task has the same non-empty
                    // display title, so empty titles are never duplicates. Each accepted task
                    // joins tasks before the next is checked, which also catches duplicates within
                    // the incoming list.
                    if (!existing.isFinished() && existing.packageName().equals(task.packageName())
                            && task.packageName().length() > 0) { dup = true; break; }
                }
                if (dup) continue;
                tasks.add(task);
                try {
                    // An unbounded LinkedBlockingQueue never waits for space. An interrupt is
                    // rethrown unchecked through sneakyThrow.
                    taskQueue.put(task);
                } catch (InterruptedException e) {
                    throw sneakyThrow(e);
                }
            }
        }
        // Runs outside the lock, once per batch, even when every task was a duplicate.
        notifyListeners();
    }

    public static void addListener(Function0 l) { listeners.add(l); }

    public static void notifyListeners() {
        // Refreshes are posted to the main thread, so callers on background threads return at
        // once.
        Dispatcher.runOnMain(new PreflightTask(4));
    }

    public static String describeError(String output) {
        // Markers are checked in order and the first match wins. For example, output holding both
        // UPDATE_INCOMPATIBLE and INSUFFICIENT_STORAGE yields the signature message. install
        // branches on the leading words of these messages (签名, 存储, 已有更新), so editing them changes
        // which failures skip the system-installer fallback.
        if (StringsKt.contains(output, "UPDATE_INCOMPATIBLE", false)) {
            return "签名与已安装版本不一致，需要先卸载旧版";
        }
        if (StringsKt.contains(output, "INSUFFICIENT_STORAGE", false)) return "存储空间不足";
        if (StringsKt.contains(output, "VERSION_DOWNGRADE", false)) return "已有更新的版本";
        if (StringsKt.contains(output, "NO_MATCHING_ABIS", false)) return "处理器不支持";
        if (StringsKt.contains(output, "Unknown command", false) || StringsKt.contains(output, "not found", false)) {
            return "系统不支持流式安装";
        }
        return "ADB 安装未成功";
    }

    public static void probeAdb() {
        ResultMapper onResult = new ResultMapper(2);
        // The probe runs off the main thread, and ResponseHandler hands its result to onResult.
        Dispatcher.runAsync(new PreflightTask(3), new ResponseHandler(onResult, 1));
    }

    public static void reportProgress(DownloadTask task, String status, String detail, Integer progress)
            throws JSONException {
        // A task without a note has no push record, so nothing is reported.
        if (task.pushId == null) return;
        String path = "/api/push/" + task.pushId + "/progress";
        JSONObject payload = new JSONObject().put("status", status).put("detail", detail);
        // The progress key is added only when it is non-null, and reportStatus always passes null.
        if (progress != null) payload = payload.put("progress", progress.intValue());
        Dispatcher.runAsync(new DispatchTask(path, payload, 3), new ResultMapper(5));
    }

    public final void fail(final DownloadTask task, final String message, final String code)
            throws JSONException {
        // The failure message is stored in task.errorMessage and the code in task.detail. The
        // report passes 8, which has no 4 bit, so the message is sent as detail.
        task.state = TaskState.FAILED;
        task.errorMessage = message;
        task.detail = code;
        reportStatus(this, task, "failed", message, 8);
        notifyListeners();
    }

    public final void complete(final DownloadTask task, File file) throws JSONException {
        // CLEANING is published before the optional delete, so listeners see the step.
        task.state = TaskState.CLEANING;
        task.prompt = null;
        notifyListeners();
        // Only downloaded files (remoteInfo set) are deleted; a user-supplied local file is kept.
        if (Prefs.isAutoDelete() && task.remoteInfo != null) {
            file.delete();
        }
        task.state = TaskState.DONE;
        // Sets progress to full even when nothing was downloaded.
        task.downloadedBytes = task.totalBytes;
        if (task.packageName().length() > 0) {
            // 清掉该包名相关的缓存条目
            String pkg = task.packageName();
            if (pkg.length() != 0) {
                LruCache cache = AppIconLoader.iconCache;
                ArrayList<String> staleKeys = new ArrayList<>();
                for (Object key : cache.snapshot().keySet()) {
                    String name = (String) key;
                    // Matches keys of the form sys:<pkg>:... and exactly pkg:<pkg>. For pkg com.x,
                    // sys:com.x:icon and pkg:com.x are removed, but sys:com.xy:icon stays because
                    // of the trailing colon.
                    if (StringsKt.startsWith(name, "sys:" + pkg + ":", false) || name.equals("pkg:".concat(pkg))) {
                        staleKeys.add(name);
                    }
                }
                for (String key : staleKeys) {
                    cache.remove(key);
                }
            }
        }
        // 12 has the 4 bit set, so no detail goes with "installed".
        reportStatus(this, task, "installed", null, 12);
        // 安装码核销回填
        String code = task.installCode;
        if (code != null) {
            long now = System.currentTimeMillis();
            Long last = codeUsedAt.get(code);
            // Reports the code only if more than 120000 ms (two minutes) passed since the last
            // report. A missing entry counts as 0, so the first use always reports. Completions at
            // t and t+60 s send one request; a third at t+150 s sends another.
            if (now - (last != null ? last : 0L) > 120000) {
                codeUsedAt.put(code, now);
                String path = "/api/code/" + code + "/use";
                JSONObject payload = new JSONObject();
                Dispatcher.runAsync(new DispatchTask(path, payload, 3), new ResultMapper(5));
            }
        }
        notifyListeners();
    }

    public final void install(final DownloadTask task) throws IOException,
            NoSuchAlgorithmException, JSONException {
        // task.cancelled acts as a cancel flag. Set before start, it skips the task with no state
        // change; it is checked again after the download.
        if (task.cancelled) return;
        MiroLinApp app = AppUtils.getApp();
        final AppInfo info = task.remoteInfo;
        if (info != null) {
            String reason = PackageUtils.incompatibilityReason(info);
            if (reason != null) { fail(task, reason, "E-COMPAT"); return; }
            StatFs stat = new StatFs(app.getFilesDir().getPath());
            // Needs twice the APK size plus 20 MiB of free space. For example, a 100 MiB APK needs
            // 220 MiB, shown as 220 MB.
            long required = info.size * 2 + 20L * 1024 * 1024;
            if (stat.getAvailableBytes() < required) {
                fail(task, "存储空间不足：还需要 " + (required / (1024 * 1024)) + " MB", "E-SPACE");
                return;
            }
        }
        if (!canInstallPackages()) {
            // 没有安装权限时，本机 ADB 端口可连也能继续
            boolean reachable = true;
            try {
                Socket sock = new Socket();
                // The socket is only a reachability probe and is closed at once; any exception,
                // including a timeout, counts as unreachable.
                try { sock.connect(new InetSocketAddress("127.0.0.1", 5555), 600); } finally {
                    sock.close();
                }
            } catch (Exception ignored) { reachable = false; }
            if (!reachable) {
                String msg;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    msg = "系统没有允许 MiroLin 安装应用。到 设置 › 安装未知应用 › MiroLin 打开，回来后会自动继续";
                } else {
                    msg = "系统禁止安装「未知来源」的应用。到 设置 › 安全 › 未知来源 打开，回来后会自动继续";
                }
                fail(task, msg, "E-UNKNOWN-SOURCES");
                return;
            }
        }
        File file;
        if (info != null) {
            task.state = TaskState.DOWNLOADING;
            reportProgress(task, "downloading", null, 0);
            notifyListeners();
            // The cache name is the first 16 characters of the registered hash, or pkg-versionCode
            // when no hash is given. The same build therefore always maps to the same path.
            String cacheName = info.sha256.length() > 0 ? StringsKt.take(info.sha256, 16) : info.pkg + "-" + info.versionCode;
            File target = new File(app.getFilesDir(), "apks/" + cacheName + ".apk");
            // These mutable holders are shared with DownloadProgress across its callbacks, and
            // speedMark starts at the current time.
            final LongRef speedMark = new LongRef();
            speedMark.element = System.currentTimeMillis();
            final LongRef speedBytes = new LongRef();
            final LongRef progressMark = new LongRef();
            try {
                ApiClient.downloadFile(info.download, target, info.size,
                    new ApprovalPrompt(task, 1),
                    new DownloadProgress(task, speedMark, speedBytes, progressMark));
            } catch (ApiException e) {
                // A download error after cancellation becomes CANCELLED rather than a failure.
                if (task.cancelled) { task.state = TaskState.CANCELLED; notifyListeners(); return; }
                String msg = e.getMessage();
                fail(task, msg != null ? msg : "下载失败", "E-NET");
                return;
            }
            file = target;
        } else {
            File local = task.file;
            if (local == null) { fail(task, "安装包不存在", "E-FILE"); return; }
            file = local;
            // Local files have no download phase, so both sizes are set equal to show them as
            // complete.
            task.downloadedBytes = local.length();
            task.totalBytes = local.length();
        }
        if (task.cancelled) { task.state = TaskState.CANCELLED; notifyListeners(); return; }
        task.state = TaskState.VERIFYING;
        reportStatus(this, task, "verifying", null, 12);
        notifyListeners();
        // Hashing runs only when a registered hash exists, so local files skip it. The file is
        // read in 64 KiB chunks instead of being loaded whole.
        if (info != null && info.sha256.length() > 0) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            FileInputStream input = new FileInputStream(file);
            try {
                byte[] buffer = new byte[65536];
                while (true) {
                    int read = input.read(buffer);
                    if (read < 0) break;
                    digest.update(buffer, 0, read);
                }
            } finally { input.close(); }
            String hex = ArraysKt.joinToString(digest.digest(), "", "", "", -1, "...", new ResultMapper(1));
            // Comparison is exact, so the registered hash must match ResultMapper's letter case. On a
            // mismatch the file is deleted, which clears the cached path.
            if (!Intrinsics.areEqual(hex, info.sha256)) {
                file.delete();
                fail(task, "安装包校验失败，可能下载不完整，请重试", "E-HASH");
                return;
            }
        }
        // PackageManager.GET_SIGNATURES fills apk.signatures; null means the
        // file could not be parsed as an APK.
        PackageInfo apk = app.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (apk == null) {
            file.delete();
            fail(task, "下载到的不是有效安装包，可能被网络劫持，请重试", "E-PARSE");
            return;
        }
        // Checked only when a package name is registered.
        if (info != null && info.pkg.length() > 0 && !Intrinsics.areEqual(apk.packageName, info.pkg)) {
            file.delete();
            fail(task, "下载到的安装包（" + apk.packageName + "）与登记的「" + info.name + "」不符，已拦截", "E-PKG");
            return;
        }
        // Only the first certificate is hashed and compared, ignoring case. No readable signature
        // counts as a mismatch.
        if (info != null && info.signer.length() > 0) {
            // 取第一个签名证书的 SHA-256，与登记的签名比对
            String signerDigest = null;
            Signature[] apkSignatures = apk.signatures;
            if (apkSignatures != null && apkSignatures.length > 0 && apkSignatures[0] != null) {
                byte[] encoded = apkSignatures[0].toByteArray();
                if (encoded != null) {
                    byte[] certDigest = MessageDigest.getInstance("SHA-256").digest(encoded);
                    signerDigest = ArraysKt.joinToString(certDigest, "", "", "", -1, "...", new ResultMapper(0));
                }
            }
            if (signerDigest == null || !signerDigest.equalsIgnoreCase(info.signer)) {
                file.delete();
                fail(task, "安装包签名与「" + info.displayName() + "」登记的不一致，可能被篡改，已拦截", "E-SIGNER");
                return;
            }
        }
        // From here on the parsed package name is used, even for tasks that had no remote info.
        task.parsedPackageName = apk.packageName;
        PackageInfo current = PackageUtils.getPackageInfo(apk.packageName);
        // Compares the full certificate sets of the installed and incoming packages as sets of
        // char strings. If the installed set can't be read, or the archive or its signatures come
        // back null, same stays true. Only two readable sets that differ block the install.
        if (current != null) {
            String pkg = apk.packageName;
            PackageManager pm = AppUtils.getApp().getPackageManager();
            Set<String> installedSigners;
            try {
                Signature[] signatures = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
                if (signatures != null) {
                    ArrayList<String> chars = new ArrayList<>(signatures.length);
                    for (Signature s : signatures) chars.add(s.toCharsString());
                    installedSigners = CollectionsKt.toSet(chars);
                } else {
                    installedSigners = null;
                }
            } catch (Throwable e) {
                installedSigners = null;
            }
            boolean same = true;
            if (installedSigners != null) {
                PackageInfo incoming = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
                same = true;
                if (incoming != null) {
                    Signature[] signatures = incoming.signatures;
                    if (signatures != null) {
                        ArrayList<String> chars = new ArrayList<>(signatures.length);
                        for (Signature s : signatures) chars.add(s.toCharsString());
                        Set<String> set = CollectionsKt.toSet(chars);
                        same = installedSigners.equals(set);
                    }
                }
            }
            if (!same) {
                fail(task, "签名与已安装版本不一致（防冒名替换），需先卸载旧版后再安装", "E-SIGN");
                return;
            }
        }
        // Equal version codes pass, so the same build can be reinstalled; only a lower incoming
        // code fails.
        if (current != null && PackageUtils.versionCodeOf(current) > PackageUtils.versionCodeOf(apk)) {
            fail(task, "电视上已有更新的版本", "E-DOWNGRADE");
            return;
        }
        task.state = TaskState.INSTALLING;
        reportStatus(this, task, "installing", null, 12);
        notifyListeners();
        // 先尝试本机 ADB 安装，不成再回退到系统安装器
        String adbError = null;
        // Each branch below leaves adbError null only when ADB reported success.
        if (System.currentTimeMillis() >= adbBlockedUntil) {
            boolean listening = false;
            try {
                Socket s = new Socket();
                try { s.connect(new InetSocketAddress("127.0.0.1", 5555), 600); } finally {
                    s.close();
                }
                listening = true;
            } catch (Exception ignored) { listening = false; }
            if (listening) {
                task.installMethod = InstallMethod.ADB;
                notifyListeners();
                try {
                    AdbConnection conn = AdbConnector.connect(
                        new ApprovalPrompt(task, 0), 45000);
                    try {
                        // Once connected, the approved marker file is removed and the task's
                        // prompt fields are reset before installing.
                        new File(app.getFilesDir(), "adbkey/approved").delete();
                        state = InstallStatus.READY;
                        task.promptShown = false;
                        task.prompt = null;
                        notifyListeners();
                        String output;
                        // On API 24 and above the APK is streamed to cmd package install -S with
                        // its exact byte length. Older systems push it to /data/local/tmp, run pm
                        // install -r, then remove the copy and ignore cleanup errors.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileInputStream apkStream = new FileInputStream(file);
                            try {
                                output = AdbConnection.execute(conn,
                                    "cmd package install -S " + file.length(),
                                    apkStream, file.length(), false);
                            } finally { apkStream.close(); }
                        } else {
                            String remote = "/data/local/tmp/mirolin-" + FilesKt.getNameWithoutExtension(file) + ".apk";
                            AdbConnection.pushFile(conn, file, remote);
                            output = conn.shell("pm install -r " + remote);
                            try {
                                conn.shell("rm -f " + remote);
                            } catch (Throwable ignored) {
                            }
                        }
                        Log.i("MiroLin", "adb install output: " + output);
                        // Any output lacking "Success" is turned into a message by describeError.
                        adbError = !StringsKt.contains(output, "Success", false) ? describeError(output) : null;
                    } catch (Throwable runError) {
                        // A close error is attached as suppressed so it doesn't hide the original
                        // error. On success the connection is closed after the block.
                        try {
                            conn.close();
                        } catch (Throwable closeError) {
                            AppUtils.addSuppressedSafe(runError, closeError);
                        }
                        throw runError;
                    }
                    conn.close();
                } catch (Exception e) {
                    Log.w("MiroLin", "adb install failed", e);
                    task.promptShown = false;
                    // A timeout or EOF blocks ADB for 10 minutes (600000 ms), so tasks in that
                    // window take the system installer path directly.
                    if ((e instanceof SocketTimeoutException) || (e instanceof EOFException)) {
                        adbBlockedUntil = System.currentTimeMillis() + 10 * 60 * 1000;
                    }
                    adbError = (e instanceof SocketTimeoutException) ? "没有在电视上允许调试" : "本机 ADB 连接失败";
                }
            } else {
                adbError = "本机 ADB 未开启";
            }
        } else {
            adbError = "刚才没有在电视上允许调试";
        }
        // Signature errors keep E-SIGN, and storage and newer-version errors get E-ADB. All other
        // ADB errors fall back to the system installer.
        if (adbError == null) { complete(task, file); return; }
        if (StringsKt.startsWith(adbError, "签名", false)) {
            fail(task, adbError, "E-SIGN"); return;
        }
        if (StringsKt.startsWith(adbError, "存储", false) || StringsKt.startsWith(adbError, "已有更新", false)) {
            fail(task, adbError, "E-ADB"); return;
        }
        task.installMethod = InstallMethod.SYSTEM;
        task.prompt = adbError + "，已自动切换到系统安装器，请在弹出的系统窗口里确认安装";
        notifyListeners();
        // The first permission check may have passed only because the ADB port was reachable, so
        // it is repeated before using the system installer.
        if (!canInstallPackages()) {
            String msg;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                msg = "系统没有允许 MiroLin 安装应用。到 设置 › 安装未知应用 › MiroLin 打开后重试";
            } else {
                msg = "系统禁止安装「未知来源」的应用。到 设置 › 安全 › 未知来源 打开后重试";
            }
            fail(task, msg, "E-UNKNOWN-SOURCES");
            return;
        }
        try {
            // API 21 and above hand the file to SessionInstaller with the parsed package name; older
            // versions call installApk with the version code as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SessionInstaller.install(app, file, apk.packageName,
                    new PreflightTask(2));
            } else {
                AppUtils.installApk(app, file, apk.packageName, PackageUtils.versionCodeOf(apk));
            }
        } catch (Exception e) {
            String msg = e.getMessage();
            if (msg == null) {
                msg = "安装失败";
            }
            // Messages mentioning 签名 get E-SIGN, and all others get E-SYSTEM.
            fail(task, msg, StringsKt.contains(msg, "签名", false) ? "E-SIGN" : "E-SYSTEM");
            return;
        }
        // complete runs as soon as the installer call returns without throwing.
        complete(task, file);
    }

    /**
     * Bit 4 of flags decides whether detail is sent. fail passes 8 (8 & 4 = 0, detail kept),
     * while stage reports pass 12 (12 & 4 = 4, detail dropped). The number itself is never
     * forwarded as progress.
     */
    public static void reportStatus(final Installer installer, final DownloadTask task, final String status,
            final String detail, final int flags) throws JSONException {
        // flags 中含 4 时不上报 detail
        reportProgress(task, status, (flags & 4) != 0 ? null : detail, null);
    }

    /**
     * On API 26 and above this asks whether the app may request installs. Older versions read the
     * unknown-sources setting, where a missing value counts as 0 (off).
     */
    public static boolean canInstallPackages() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            ? AppUtils.getApp().getPackageManager().canRequestPackageInstalls()
            : Settings.Secure.getInt(AppUtils.getApp().getContentResolver(),
                "install_non_market_apps", 0) == 1;
    }

    public static void uninstall(String pkg, final Function1<Boolean, Object> callback) {
        // When the state isn't READY, the callback gets false synchronously on the caller's
        // thread.
        if (state != InstallStatus.READY) { callback.invoke(Boolean.FALSE); return; }
        Dispatcher.runAsync(new RemoteTask(pkg, 0), new ResponseHandler(callback, 0));
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast lets a checked exception escape without a throws clause. The
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    static {
        // The mirolin-install thread starts when the class is first initialized, for example on
        // first access to INSTANCE or enqueue.
        Thread worker = new Thread(new InstallQueueWorker(), "mirolin-install");
        worker.start();
    }
}
