/*
 * Builds HTTP connections against the configured server, sends JSON GET and POST requests, and
 * downloads files with resume support. Every request starts in openConnection; fetchJson and
 * postJson pass the connection to readResponse, which returns the parsed body or throws
 * ApiException carrying the HTTP status, and both disconnect in finally. downloadFile reuses the
 * length of an existing .part file as the resume offset and gets its connection from openDownload,
 * which follows redirects by hand and resends Range on each hop. It then streams into .part and
 * renames that file to dest only after the whole body has arrived. Connection and stream failures
 * become ApiException with code 0.
 */
package app.network

import android.os.Build
import app.adb.ApprovalPrompt
import app.adb.DownloadProgress
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

internal object ApiClient {
    // 相对路径拼到服务器地址后面（去掉地址末尾的 '/'）
    fun resolveUrl(path: String): String {
        if (path.startsWith("http://") || path.startsWith("https://")) return path
        return Prefs.serverUrl().trimEnd('/') + path
    }

    @JvmStatic
    fun openConnection(timeoutMs: Int, path: String, method: String): HttpURLConnection {
        val conn = URL(resolveUrl(path)).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = 6000
        // Only the read timeout comes from the caller; the connect timeout stays at 6 s.
        conn.readTimeout = timeoutMs
        conn.useCaches = false
        conn.setRequestProperty("User-Agent", "MiroLin/0.1.0 Android/${Build.VERSION.RELEASE}")
        if (conn is HttpsURLConnection) {
            // 有自定义的 SSLSocketFactory 时用它
            (ClientHolder.sslSocketFactory.value as javax.net.ssl.SSLSocketFactory?)?.let { conn.sslSocketFactory = it }
        }
        return conn
    }

    /** 下载文件到 dest，支持断点续传。 */
    @JvmStatic
    @Throws(ApiException::class)
    fun downloadFile(
        url: String,
        dest: File,
        expectedSize: Long,
        cancelCheck: ApprovalPrompt,
        progress: DownloadProgress,
    ) {
        dest.parentFile?.mkdirs()
        // 先下到 .part，下完再改名为正式文件：中断后能从断点续传。
        val part = File(dest.path + ".part")
        // A dest whose size matches exactly counts as complete, and any leftover .part is left
        // alone.
        if (dest.exists() && dest.length() == expectedSize) return // 已下载过，直接用
        var done = if (part.exists()) part.length() else 0L
        // With an unknown expected size, or a partial file longer than expected, the partial data
        // can't be checked, so the download restarts from zero.
        if (expectedSize <= 0 || done > expectedSize) {
            part.delete()
            done = 0L
        }

        val conn = try {
            openDownload(url, done)
        } catch (e: ApiException) {
            throw e
        } catch (e: IOException) {
            throw ApiException("连不上下载服务器，请检查网络", 0)
        }
        try {
            val code = conn.responseCode
            if (code >= 400) throw ApiException("下载失败（$code）", 0)
            // A 200 carries the whole body, so resetting done also makes the FileOutputStream
            // below truncate instead of append.
            if (code == 200) done = 0L // 服务器不支持续传，回退整包
            val remain = conn.getHeaderField("Content-Length")?.toLongOrNull() ?: -1L
            // Content-Length counts only the remaining bytes on a 206. For example, 400 remaining
            // after 600 already on disk gives a total of 1000; a 200 uses its length, and a
            // missing length falls back to expectedSize.
            val total = when {
                code == 206 -> remain + done
                remain > 0 -> remain
                else -> expectedSize
            }
            // Append mode is on only when resuming, so new bytes land after the existing partial
            // data.
            conn.inputStream.use { input ->
                java.io.FileOutputStream(part, done > 0).use { out ->
                    val buf = ByteArray(65536)
                    var lastReport = 0L
                    while (true) {
                        if (cancelCheck.invoke() as Boolean) throw ApiException("已取消", 0)
                        val count = input.read(buf)
                        if (count < 0) break
                        out.write(buf, 0, count)
                        done += count
                        val now = System.currentTimeMillis()
                        // Progress is reported at most about every 100 ms; the call after the loop
                        // always reports the final count.
                        if (now - lastReport > 100) {
                            progress.invoke(done, total)
                            lastReport = now
                        }
                    }
                    progress.invoke(done, total)
                }
            }
            // Renaming only after a full read keeps dest from ever holding a partial file.
            if (!part.renameTo(dest)) throw ApiException("保存安装包失败", 0)
        } catch (e: ApiException) {
            throw e
        } catch (e: IOException) {
            // 保留 .part，重连后从断点继续
            throw ApiException("下载中断，网络恢复后会从断点继续", 0)
        } finally {
            conn.disconnect()
        }
    }

    // 手动跟随重定向，每一跳都带上 Range；最多发 6 次请求
    private fun openDownload(url: String, offset: Long): HttpURLConnection {
        var current = resolveUrl(url)
        repeat(6) {
            val conn = openConnection(20000, current, "GET")
            conn.instanceFollowRedirects = false
            if (offset > 0) conn.setRequestProperty("Range", "bytes=$offset-")
            val code = conn.responseCode
            // Any non-3xx status, including errors, is returned, and downloadFile checks it.
            if (code !in 300..399) return conn
            val location = conn.getHeaderField("Location")
                ?: throw ApiException("下载地址跳转异常", 0)
            // Each redirected connection is closed before the next hop opens.
            conn.disconnect()
            current = java.net.URL(java.net.URL(current), location).toString() // 相对 Location 按当前地址解析
        }
        throw ApiException("下载地址跳转次数过多", 0)
    }

    @JvmStatic
    @Throws(ApiException::class)
    fun readResponse(conn: HttpURLConnection): JSONObject {
        val code = try {
            conn.responseCode
        } catch (e: IOException) {
            throw ApiException("连不上 MiroLin 服务器，请检查网络", 0)
        }
        // On an error status the body comes from errorStream, which may be null and then reads as
        // empty text.
        val stream = if (code >= 400) conn.errorStream else conn.inputStream
        val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
        val json = try {
            // An empty or non-JSON body becomes an empty object, so the error message falls back
            // to the status code.
            JSONObject(text.ifEmpty { "{}" })
        } catch (e: Exception) {
            JSONObject()
        }
        if (code >= 400) {
            val msg = json.optString("error", "服务器返回 $code")
            throw ApiException(msg, code)
        }
        return json
    }

    @JvmStatic
    fun getJson(path: String): JSONObject = fetchJson(path, 8000)

    /**
     * The timeout applies to reading only, through openConnection.
     */
    fun fetchJson(path: String, timeout: Int): JSONObject {
        val conn = openConnection(timeout, path, "GET")
        try {
            return readResponse(conn)
        } catch (e: ApiException) {
            throw e
        } catch (e: IOException) {
            throw ApiException("网络不稳定，请重试", 0)
        } finally {
            conn.disconnect()
        }
    }

    @JvmStatic
    fun postJson(path: String, body: JSONObject): JSONObject {
        val conn = openConnection(8000, path, "POST")
        try {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            // The body is written as UTF-8, since that is toByteArray's default charset.
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
            return readResponse(conn)
        } catch (e: ApiException) {
            throw e
        } catch (e: IOException) {
            throw ApiException("网络不稳定，请重试", 0)
        } finally {
            conn.disconnect()
        }
    }
}
