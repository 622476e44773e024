/*
 * Background action chosen by kind, acting on one string argument. Kind 0 uninstalls a package
 * over local ADB and returns the shell output. Kinds 1 to 6 call the backend through ApiClient and
 * return its result. The default kind renders the argument as a square QR bitmap 150 dp on a side.
 * Checked exceptions are rethrown unchecked, so callers see the original exception type.
 */
package app.adb;

import android.graphics.Bitmap;

import app.network.ApiClient;
import app.network.Prefs;
import app.mirolin.ui.LayoutUtils;
import app.mirolin.ui.PreflightTask;
import ui.Theme;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;

public final class RemoteTask implements Function0 {
    public final int kind;
    public final String argument;

    public RemoteTask(String argument, int kind) {
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public Object invoke() {
        try {
            switch (kind) {
            case 0:
                // 通过本机 ADB 卸载应用
                AdbConnection conn = AdbConnector.connect(new PreflightTask(1), 3000);
                String result;
                try {
                    // Quoting keeps the argument as a single shell word. For example, a'b becomes
                    // 'a'\''b'.
                    result = conn.shell("pm uninstall " + shellQuote(argument));
                } catch (Throwable e) {
                    try {
                        conn.close();
                    } catch (Throwable closeError) {
                        app.mirolin.ui.AppUtils.addSuppressedSafe(e, closeError);
                    }
                    throw e;
                }
                conn.close();
                return result;
            case 1:
                return ApiClient.getJson("/api/code/".concat(argument));
            case 2:
                return ApiClient.getJson("/api/code/" + argument);
            case 3:
                // Produces a path of the form /api/tv/<tvId>/blocked, and the body asks to unblock
                // the argument.
                String blockedPath = LayoutUtils.concat3("/api/tv/", Prefs.tvId(), "/blocked");
                JSONObject unblockBody = new JSONObject().put("unblock", argument);
                return ApiClient.postJson(blockedPath, unblockBody);
            case 4:
                String trustedPath = LayoutUtils.concat3("/api/tv/", Prefs.tvId(), "/trusted");
                JSONObject removeBody = new JSONObject().put("remove", argument);
                return ApiClient.postJson(trustedPath, removeBody);
            case 5:
                return ApiClient.getJson("/api/code/" + argument);
            case 6:
                // Encoding keeps spaces and '&' from breaking the query string. For example, "a
                // b&c" becomes "a+b%26c".
                return ApiClient.getJson("/api/search?q=" + URLEncoder.encode(argument, "UTF-8"));
            default:
                int size = Theme.dpToPx(150);
                Map hints =
                        Collections.singletonMap(com.google.zxing.EncodeHintType.MARGIN, 0);
                com.google.zxing.common.BitMatrix matrix = app.mirolin.ui.AppUtils.encodeQrCode(argument, size, size, hints);
                // Pixels are stored row by row at index x + y * width. For example, with a width
                // of 300, pixel (2, 1) sits at index 302.
                int[] pixels = new int[size * size];
                int y = 0;
                while (y < size) {
                    for (int x = 0; x < size; x++) {
                        pixels[x + (y * size)] =
                                matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                    }
                    y++;
                }
                // RGB_565 has no alpha channel, which loses nothing because every pixel is opaque.
                return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.RGB_565);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // 将参数包成单个 shell 单引号参数
    private static String shellQuote(String value) {
        // Each embedded quote closes the quoted string, adds an escaped quote, and reopens it.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    // 不声明受检异常地原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
