/*
 * Runs one of several unrelated actions chosen by mode, casting primary and secondary to the types
 * that branch expects, so a caller must pair each mode with matching arguments or the cast throws.
 * Some branches only act on the UI: they switch tabs, show messages, push or dismiss overlays, or
 * start async work. Others return a value: a cached or downloaded icon bitmap, an APK icon, a QR
 * code bitmap, an optional drawable, or a POST result wrapped in Result. Any mode not listed falls
 * to the last branch, which reads primary as an InstallStatus. The task keeps no state beyond its
 * three constructor values.
 */
package app.mirolin.ui

import android.graphics.Bitmap
import android.widget.FrameLayout
import app.adb.AdbSetupTask
import app.adb.InstallStatus
import app.adb.ResponseHandler
import app.network.ApiClient
import app.network.AppIconLoader
import app.network.AppInfo
import app.network.ClientHolder
import app.network.Dispatcher
import app.network.Prefs
import app.mirolin.MainActivity
import app.mirolin.ui2.ApkEntry
import app.mirolin.ui2.AppInfoCard
import app.mirolin.ui2.AppScanTask
import app.mirolin.ui2.InstallDialog
import app.mirolin.ui2.InstallPage
import app.mirolin.ui2.LocalApp
import app.mirolin.ui2.SearchPanel
import app.mirolin.ui2.SettingsResultCallback
import app.mirolin.ui2.InstallSection
import app.mirolin.ui2.SettingsScreen
import app.mirolin.ui2.ResultMapper
import app.mirolin.ui2.SilentInstallGuideCard
import com.google.zxing.EncodeHintType
import install.PushDialog
import ui.Theme
import ui.ToggleSwitchView
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

// 按 mode 分派执行的回调任务
class DispatchTask(
    val primary: Any?,
    val secondary: Any?,
    val mode: Int
) : () -> Any? {

    override fun invoke(): Any? = when (mode) {
        0 -> {
                    val activity = primary as MainActivity
                    val tile = secondary as Tab
                    val view: FrameLayout? = activity.tileViews[tile]
                    // The tab switches only if the tile's view still exists and has focus when the
                    // task runs; a missing view or lost focus makes this a no-op.
                    if (view != null && view.isFocused) {
                        activity.switchTab(tile, false)
                    }
                    Unit
                }
        12 -> {
                    // Stores the negation of the current value; apply() updates the in-memory
                    // preferences at once, so the reads below already see the new value.
                    Prefs.preferences().edit().putBoolean("sound", !Prefs.isSoundEnabled()).apply()
                    Theme.keySoundEnabled = Prefs.isSoundEnabled()
                    val on = Prefs.isSoundEnabled()
                    (primary as ToggleSwitchView).setOn(on)
                    (secondary as SettingsScreen).refreshValues()
                }
        2 -> (primary as MainActivity).showMessage(secondary as String, 2800)
        10 -> (primary as SearchPanel).appendLetter(secondary as String)
        6 -> (primary as MainActivity).dismissOverlay(secondary as SidePanel)
        8 -> {
                    val host = primary as InstallPage
                    host.activity.pushOverlay(
                        InstallDialog(host.activity, secondary as ApkEntry, AppScanTask(host, 2)))
                }
        7 -> {
                    val host = primary as InstallPage
                    // The update info is looked up by package name; with no entry the card
                    // receives null.
                    val info = (host.updateMap as Map<*, *>)[(secondary as LocalApp).packageName] as AppInfo?
                    host.activity.pushOverlay(
                        AppInfoCard(host.activity, secondary, info, AppScanTask(host, 1)))
                }
        1 -> {
                    val push = secondary as JSONObject
                    val activity = primary as MainActivity
                    // With push disabled the request is dropped without any message.
                    if (Prefs.isPushEnabled()) {
                        // Trusted pushes are accepted and announced at once; untrusted ones wait
                        // for the user in a dialog.
                        if (push.optBoolean("trusted")) {
                            AppUtils.acceptPushRequest(activity, push, false)
                            val sender = push.optJSONObject("from")?.optString("name")
                            val appName = push.optJSONObject("app")?.optString("name")
                            activity.showMessage("「$sender」推送了 $appName，正在安装", 2800)
                        } else {
                            activity.pushOverlay(PushDialog(activity, push))
                        }
                    }
                    Unit
                }
        4 -> {
                    // 先查按 URL 哈希命名的磁盘缓存，未命中再下载并写回缓存。
                    val hash = MessageDigest.getInstance("SHA-1")
                        .digest((primary as String).toByteArray(Charsets.UTF_8))
                        .joinToString("") { "%02x".format(it) }
                    // The cache name is the first 24 of the 40 hex characters of the SHA-1 of the
                    // first argument, plus ".png".
                    val cacheFile = File(AppIconLoader.iconDir.value as File, hash.take(24) + ".png")
                    // A missing or zero-length file counts as a miss, and a read failure gives
                    // null, which also leads to a download.
                    val cached: ByteArray? = if (cacheFile.exists() && cacheFile.length() > 0) {
                        runCatching { cacheFile.readBytes() }.getOrNull()
                    } else null
                    // Cached bytes that fail to decode also fall through to the download path.
                    cached?.let { AppIconLoader.decodeSampled(it) } ?: run {
                            val conn = URL(ApiClient.resolveUrl(secondary as String))
                                .openConnection() as HttpURLConnection
                            // Both timeouts are in milliseconds: 5 s to connect and 10 s between
                            // reads.
                            conn.connectTimeout = 5000; conn.readTimeout = 10000
                            // The socket factory is replaced only for HTTPS connections, and only
                            // when the holder supplies one.
                            if (conn is HttpsURLConnection) (ClientHolder.sslSocketFactory.value as javax.net.ssl.SSLSocketFactory?)?.let {
                                conn.sslSocketFactory = it
                            }
                            try {
                                // A status of 400 or higher returns null without reading the body
                                // or touching the cache. Network exceptions are not caught here
                                // and reach the caller.
                                if (conn.responseCode >= 400) null else {
                                    val bytes = ByteArrayOutputStream()
                                    conn.inputStream.use { input ->
                                        val buffer = ByteArray(8192)
                                        var n: Int
                                        // Copies the body in 8 KB chunks until read returns -1.
                                        while (input.read(buffer).also { n = it } != -1) bytes.write(buffer, 0, n)
                                    }
                                    val data = bytes.toByteArray()
                                    val bitmap = AppIconLoader.decodeSampled(data)
                                    // Only bytes that decode to a bitmap are cached, so a bad
                                    // response is never stored.
                                    if (bitmap != null) runCatching {
                                        val tempFile = File(cacheFile.path + ".tmp")
                                        // Writing to a .tmp file and then renaming keeps a partly
                                        // written file from being seen under the cache name.
                                        // runCatching swallows any write failure, and the bitmap
                                        // is still returned.
                                        tempFile.writeBytes(data); tempFile.renameTo(cacheFile)
                                    }
                                    bitmap
                                }
                            } finally {
                                // Runs on every exit path, including when responseCode or reading
                                // throws.
                                conn.disconnect()
                            }
                        }
                }
        5 -> AppIconLoader.apkIconSync(primary as File, secondary as String)
        // The comparison is by identity: the drawable is returned only when this section is the
        // screen's current page, otherwise null.
        11 -> if (primary as InstallSection === (secondary as SettingsScreen).currentPage)
                    Theme.createRoundedDrawable(Theme.colorSurface, 22, 0) else null
        9 -> run {
                    // The QR side length is 340 dp converted to pixels for both width and height.
                    val size = Theme.dpToPx(340)
                    val matrix = AppUtils.encodeQrCode(secondary as String, size, size,
                        mapOf(EncodeHintType.MARGIN to 0))
                    // Index i maps to column i % size and row i / size. With size 340, index 341
                    // is column 1, row 1. Each set module gets one packed color and each unset
                    // module the other.
                    val pixels = IntArray(size * size) { matrix[it % size, it / size].let { px -> if (px) -0x1000000 else -0x1 } }
                    Bitmap.createBitmap(pixels, size, size, Bitmap.Config.RGB_565)
                }
        3 -> {
                    val url = primary as String
                    val body = secondary as JSONObject
                    // Failures come back inside the Result instead of being thrown.
                    runCatching { ApiClient.postJson(url, body) }
                }
        else -> run {
                    // The branch uses the ordinal, not the constant, so reordering InstallStatus
                    // changes which action runs.
                    val ordinal = (primary as InstallStatus).ordinal
                    val screen = secondary as SettingsScreen
                    when (ordinal) {
                        2 -> {
                            // The hint is shown before the async setup starts, and its 6000 ms
                            // duration keeps it visible while the TV prompt is pending.
                            screen.activity.showMessage("请在电视弹窗里勾选「始终允许」并点确定", 6000)
                            Dispatcher.runAsync(AdbSetupTask(PreflightTask(1), 0),
                                ResultHandler(1, ResultMapper(0, screen)))
                        }
                        3 -> screen.activity.pushOverlay(SilentInstallGuideCard(screen.activity))
                        else -> {
                            val callback = SettingsResultCallback(screen, 2)
                            // Every other ordinal runs PreflightTask(3) and sends its response to
                            // the settings callback.
                            Dispatcher.runAsync(PreflightTask(3), ResponseHandler(callback, 1))
                        }
                    }
                    Unit
                }
    }
}
