/*
 * Static helpers shared by the TV app's UI: they build dp-based LinearLayout and FrameLayout
 * arrangements and single-line TextViews, recolor text trees, parse server JSON into AppInfo, turn
 * an accepted push into a queued install, install an APK, launch apps, and encode strings into QR
 * bit matrices. The text-color helpers share two view tags, tag_color and tag_color_inv.
 * toggleTextTint and setAdaptiveTextColor write those tags, and contrastColor computes the
 * inverted color, so these helpers must be used together on the same views. acceptPushRequest
 * reports the acceptance and then calls queuePushedApp, which uses parseAppInfo to queue a
 * DownloadTask on MainActivity. installApk blocks while it polls PackageUtils and the shared
 * volatile lastActivityTime, and the small range, clamp, capacity and rethrow helpers support the
 * QR and install code.
 */
package app.mirolin.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adb.DownloadTask;
import app.adb.ResultMapper;
import app.network.AppInfo;
import app.network.Dispatcher;
import app.network.PackageUtils;
import app.network.ViewStyles;
import app.mirolin.MainActivity;
import app.mirolin.R;
import app.mirolin.MiroLinApp;
import install.BackgroundTask;
import ui.FocusScaleListener;
import ui.FontWeight;
import ui.GradientSupplier;
import ui.PlaceholderDrawable;
import ui.SdkVersion;
import ui.TileSpec;
import ui.Theme;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.Pair;

/**
 * Abstract with only static members; lastActivityTime is the one piece of mutable state it holds.
 */
public abstract class AppUtils {

    /**
     * Wall-clock timestamp in milliseconds that installApk's polling loop compares against
     * System.currentTimeMillis. It is volatile so the sleeping loop sees writes made on other
     * threads without locking. The initial 0 is older than any install start, so until it changes
     * the loop keeps waiting for the package or for the timeout.
     */
    public static volatile long lastActivityTime = 0L;

    // Bits 1 and 2 of the mask replace width and height with WRAP_CONTENT.
    public static LinearLayout.LayoutParams linearParams(int width, int height, int defaultsMask) {
        // A clear bit keeps the passed size, which may be a pixel
        // count or MATCH_PARENT (-1). Example: linearParams(300, 0, 2) gives width 300 and height
        // WRAP_CONTENT.
        int resolvedWidth = width;
        if ((defaultsMask & 1) != 0) {
            resolvedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        int resolvedHeight = height;
        if ((defaultsMask & 2) != 0) {
            resolvedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Weight 0 means these params never claim extra space in the parent LinearLayout.
        return new LinearLayout.LayoutParams(resolvedWidth, resolvedHeight, 0.0f);
    }

    public static MiroLinApp getApp() {
        return MiroLinApp.instance;
    }

    /**
     * Sizes a capacity as if for a 0.75 load factor, so expectedSize entries fit without growing.
     * Negative sizes are returned unchanged, and sizes below 3 get one extra slot. Example: 2
     * gives 3, and 12 gives 12 / 0.75 + 1 = 17. From 2^30 upward the result saturates at
     * Integer.MAX_VALUE, so the float division can never overflow the int.
     */
    public static int newCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < 1073741824) {
            return (int) ((expectedSize / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Thresholds are binary: 2^30 bytes for GB and 2^20 for MB, each shown with one decimal. Below
     * a megabyte the value is whole kilobytes, truncated and never less than 1. Example: 5242880
     * gives "5.0 MB", and both 1536 and 0 give "1 KB". String.format uses the default locale, so
     * the decimal separator follows the device.
     */
    public static final String formatSize(long bytes) {
        if (bytes >= 1073741824) {
            return String.format("%.1f GB", Arrays.copyOf(new Object[]{Double.valueOf(bytes / 1.073741824E9d)}, 1));
        } else if (bytes >= 1048576) {
            return String.format("%.1f MB", Arrays.copyOf(new Object[]{Double.valueOf(bytes / 1048576.0d)}, 1));
        } else {
            return String.format("%d KB", Arrays.copyOf(new Object[]{Long.valueOf(Math.max(bytes / 1024, 1L))}, 1));
        }
    }

    /**
     * A null array returns kotlin.collections.CollectionsKt.emptyList() without allocating. getJSONObject raises JSONException for any
     * element that is not an object, and rethrow passes it on unchecked, so callers such as
     * parseAppList see it without a throws clause.
     */
    public static final List toJsonObjectList(JSONArray array) {
        try {
            if (array == null) {
                return kotlin.collections.CollectionsKt.emptyList();
            }
            ArrayList list = new ArrayList(array.length());
            int length = array.length();
            for (int index = 0; index < length; index++) {
                list.add(array.getJSONObject(index));
            }
            return list;
        } catch (JSONException e) {
            throw rethrow(e);
        }
    }

    /**
     * left and top are dp values converted by dpToPx and used as margins, so the view sits at that
     * offset from the frame's top-left corner. width and height are used as given, either in
     * pixels or as layout constants.
     */
    public static final void addPositionedView(FrameLayout frameLayout, View view, Integer left, Integer top, int width, int height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = AppUtils.dpToPx(left);
        layoutParams.topMargin = AppUtils.dpToPx(top);
        frameLayout.addView(view, layoutParams);
    }

    /**
     * Bit value 8 of the mask replaces width with WRAP_CONTENT (-2). Height is always
     * WRAP_CONTENT, whatever the mask. Example: mask 8 with width 200 still wraps.
     */
    public static void addPositionedViewAuto(FrameLayout frameLayout, View view, Integer left, Integer top, int width, int defaultsMask) {
        addPositionedView(frameLayout, view, left, top, (defaultsMask & 8) != 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Walks the whole subtree and replaces only the RGB part of each TextView's color, keeping its
     * current alpha. Example: a current color of 0x80FFFFFF with color 0xFF112233 yields
     * 0x80112233.
     */
    public static final void tintTextColors(View view, int color) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor((color & 16777215) | (textView.getCurrentTextColor() & (-16777216)));
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = viewGroup.getChildAt(index);
                AppUtils.tintTextColors(child, color);
            }
        }
    }

    /**
     * When SdkVersion.supportsLollipop is false the call does nothing, and the image keeps drawing
     * outside its outline.
     */
    public static final void enableOutlineClip(ImageView imageView) {
        if (SdkVersion.supportsLollipop) {
            ViewStyles.applyOutline(imageView);
            ViewStyles.clipToOutline(imageView);
        }
    }

    /**
     * Unlike toJsonObjectList this never throws. optString turns every element into its string
     * form, so numbers or nested values appear as text. A null array returns kotlin.collections.CollectionsKt.emptyList().
     */
    public static final List toStringList(JSONArray array) {
        if (array == null) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        ArrayList list = new ArrayList(array.length());
        int length = array.length();
        for (int index = 0; index < length; index++) {
            list.add(array.optString(index));
        }
        return list;
    }

    /**
     * Any other value, including null, passes silently. A kotlin.Result.Failure has its exception rethrown
     * unchecked; this is the same wrapper parseAppInfo builds around a failed color parse.
     */
    public static final void throwIfFailure(Object result) {
        if (result instanceof kotlin.Result.Failure) {
            throw rethrow(((kotlin.Result.Failure) result).exception);
        }
    }

    /**
     * A non-null tag_color means toggleTextTint has put this view into its inverted state. The new
     * color then becomes the remembered original and its contrast color is shown. As a result, a
     * later toggleTextTint(view, false) restores this new color rather than the previous one.
     */
    public static final void setAdaptiveTextColor(TextView textView, int color) {
        if (textView.getTag(R.id.tag_color) != null) {
            int contrastColor = AppUtils.contrastColor(color);
            textView.setTag(R.id.tag_color, Integer.valueOf(color));
            textView.setTag(R.id.tag_color_inv, Integer.valueOf(contrastColor));
            textView.setTextColor(contrastColor);
            return;
        }
        textView.setTextColor(color);
    }

    /**
     * The conversion itself is in Theme.dpToPx; this forwards the Number so every layout helper
     * here shares one path.
     */
    public static final int dpToPx(Number px) {
        return Theme.dpToPx(px);
    }

    /**
     * Turns a half-open range into IntRange(start, endExclusive - 1); for example, (0, 5) gives
     * IntRange(0, 4). When endExclusive is Integer.MIN_VALUE the subtraction would wrap to
     * MAX_VALUE, so the constant IntRange.EMPTY is returned instead.
     */
    public static kotlin.ranges.IntRange toExclusiveRange(int start, int endExclusive) {
        return endExclusive <= Integer.MIN_VALUE ? kotlin.ranges.IntRange.Companion.getEMPTY() : new kotlin.ranges.IntRange(start, endExclusive - 1);
    }

    /**
     * The layout is vertical. A positive gap becomes a divider drawn only between children
     * (SHOW_DIVIDER_MIDDLE), using a PlaceholderDrawable sized 0 by the gap in pixels. No
     * spacing appears before the first or after the last child, and a gap of 0 or less adds no
     * divider.
     */
    public static final LinearLayout verticalLayout(Context context, Number gap, int gravity) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(gravity);
        if (gap.floatValue() > 0.0f) {
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            linearLayout.setDividerDrawable(new PlaceholderDrawable(0, AppUtils.dpToPx(gap)));
        }
        return linearLayout;
    }

    /**
     * Bit value 1 of the mask forces the gap to 0. Gravity is always START, unlike
     * horizontalLayoutAuto, which centers vertically.
     */
    public static LinearLayout verticalLayoutAuto(Context context, Integer gap, int defaultsMask) {
        return AppUtils.verticalLayout(context, (defaultsMask & 1) != 0 ? Integer.valueOf(0) : gap, Gravity.START);
    }

    /**
     * Sends the accept response through Dispatcher.runAsync and, without waiting for it, passes
     * the push to queuePushedApp, so the download is queued whatever the request's outcome.
     * The body always carries "trust": false. A missing "id" leaves an empty id segment in the
     * path, because optString returns an empty string. A push without an "app" object throws
     * JSONException only after the request has been dispatched.
     */
    public static void acceptPushRequest(MainActivity activity, JSONObject push, boolean immediately) throws JSONException {
        String path = LayoutUtils.concat3("/api/push/", push.optString("id"), "/respond");
        JSONObject body = new JSONObject().put("action", "accept").put("trust", false);
        Dispatcher.runAsync(new DispatchTask(path, body, 3), new ResultMapper(5));
        AppUtils.queuePushedApp(activity, push, immediately);
    }

    // Falls back to the reflected addSuppressed method on SDK versions before KitKat.
    public static void addSuppressedSafe(Throwable target, Throwable suppressed) {
        // The identity check matters because Throwable.addSuppressed rejects a throwable
        // suppressing itself; with the same object nothing is recorded.
        try {
            if (target != suppressed) {
                Integer sdkInt = Build.VERSION.SDK_INT;
                // When sdkInt is non-null and below KITKAT, the reflected method is invoked
                // instead, and if that is null nothing is recorded. A null sdkInt takes the
                // direct call. Failures from either route, including reflective invocation errors,
                // leave through rethrow unchecked.
                if (sdkInt != null && sdkInt.intValue() < Build.VERSION_CODES.KITKAT) {
                    Method method = Throwable.class.getMethod("addSuppressed", Throwable.class);
                    if (method != null) {
                        method.invoke(target, suppressed);
                        return;
                    }
                } else {
                    target.addSuppressed(suppressed);
                }
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * Parses each element with parseAppInfo in array order into a list pre-sized from collectionSizeOrDefault of the
     * object list. A non-object element aborts the whole parse with the JSONException from
     * toJsonObjectList.
     */
    public static final ArrayList<AppInfo> parseAppList(JSONArray array) {
        Iterable jsonObjectList = AppUtils.toJsonObjectList(array);
        ArrayList<AppInfo> appList = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(jsonObjectList, 10));
        for (Object item : jsonObjectList) {
            appList.add(AppUtils.parseAppInfo((JSONObject) item));
        }
        return appList;
    }

    /**
     * Index checks come first, so (-1, 10, 5) reports IndexOutOfBoundsException even though from
     * is below to. Only in-range bounds with fromIndex > toIndex give IllegalArgumentException.
     * toIndex equal to size is allowed because it is exclusive.
     */
    public static void checkRangeBounds(int fromIndex, int toIndex, int size) {
        if (fromIndex < 0 || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        } else if (fromIndex > toIndex) {
            throw new IllegalArgumentException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    /**
     * The message names both values when they differ and only size when they are equal. Example:
     * (0, 0) gives "size 0 must be greater than zero.", and (3, -1) gives "Both size 3 and step -1
     * must be greater than zero."
     */
    public static final void checkWindowArgs(int size, int step) {
        if (size <= 0 || step <= 0) {
            throw new IllegalArgumentException((size != step ? "Both size " + size + " and step " + step + " must be greater than zero." : "size " + size + " must be greater than zero.").toString());
        }
    }

    /**
     * A null closeable does nothing. With no pending cause, an exception from close propagates
     * normally. With a cause, the close failure is attached to it through addSuppressedSafe so the
     * caller can rethrow the original error, as installApk does.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable != null) {
            if (cause == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable closeError) {
                AppUtils.addSuppressedSafe(cause, closeError);
            }
        }
    }

    /**
     * The upper bound is fixed at 1.0, so this clamps into [minimum, 1.0], and a minimum above 1.0
     * throws. Example: (0.4f, 0.55f) gives 0.55f and (1.3f, 0.55f) gives 1.0f. NaN comes back
     * unchanged because both comparisons are false.
     */
    public static float coerceInFloat(float value, float minimum) {
        if (minimum <= 1.0f) {
            return value < minimum ? minimum : value > 1.0f ? 1.0f : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum 1.0 is less than minimum " + minimum + '.');
    }

    /**
     * Bounds are inclusive, and minimum equal to maximum is allowed and always returns that value.
     * Example: (15, 0, 10) gives 10 and (-3, 0, 10) gives 0.
     */
    public static int coerceInInt(int value, int minimum, int maximum) {
        if (minimum > maximum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + '.');
        } else if (value < minimum) {
            return minimum;
        } else {
            return value > maximum ? maximum : value;
        }
    }

    /**
     * Nulls sort before any non-null value, and two nulls or the same reference compare as 0.
     * Otherwise the first value's compareTo decides, so a type mismatch surfaces as that method's
     * ClassCastException.
     */
    public static int compareNullable(Comparable first, Comparable second) {
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }

    /**
     * Copies until read returns -1 and reports the total number of bytes written. Neither stream
     * is closed or flushed here; that stays with the caller, and installApk passes a 65536-byte
     * buffer.
     */
    public static final long copyStream(InputStream input, OutputStream output, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int read = input.read(buffer);
        long copied = 0;
        while (read >= 0) {
            output.write(buffer, 0, read);
            copied += read;
            read = input.read(buffer);
        }
        return copied;
    }

    // Encodes the contents as a QR code and scales it into a matrix of at least the requested size.
    public static com.google.zxing.common.BitMatrix encodeQrCode(String contents, int width, int height, Map hints) throws com.google.zxing.WriterException {
        return new com.google.zxing.qrcode.QRCodeWriter().encode(contents, com.google.zxing.BarcodeFormat.QR_CODE, width, height, hints);
    }

    /**
     * Requires an "app" object in the push; getJSONObject throws JSONException otherwise. The
     * sender falls back to "手机" (phone) only when "from" is absent, so a "from" without a name
     * yields an empty sender. The title wraps the sender as 来自「…」的推送 ("push from …"), and the push
     * id travels on the DownloadTask. Nothing is displayed directly; a single task is queued on
     * the activity, immediately or not according to the flag.
     */
    public static void queuePushedApp(MainActivity activity, JSONObject push, boolean immediately) throws JSONException {
        JSONObject appJson = push.getJSONObject("app");
        AppInfo appInfo = AppUtils.parseAppInfo(appJson);
        JSONObject from = push.optJSONObject("from");
        String senderName = from != null ? from.optString("name") : null;
        if (senderName == null) {
            senderName = "手机";
        }
        String title = LayoutUtils.concat3("来自「", senderName, "」的推送");
        String pushId = push.optString("id");
        activity.queueInstall(AppUtils.singletonListOf(new DownloadTask(appInfo, null, appInfo.name, title, pushId, null, 32)), immediately);
    }

    /**
     * Every field has a default, so missing keys never throw: strings become "", numbers 0, minSdk
     * 1, and lists go through toStringList. Only a wrong type that org.json cannot coerce falls
     * back to those defaults.
     */
    public static AppInfo parseAppInfo(JSONObject json) {
        String source;
        String id = json.optString("id");
        String pkg = json.optString("pkg");
        String name = json.optString("name");
        String versionName = json.optString("versionName");
        long versionCode = json.optLong("versionCode");
        long size = json.optLong("size");
        String sha256 = json.optString("sha256");
        int minSdk = json.optInt("minSdk", 1);
        List abis = AppUtils.toStringList(json.optJSONArray("abis"));
        String category = json.optString("category");
        String desc = json.optString("desc");
        String code = json.optString("code");
        // code is null when empty or explicitly JSON null. The isNull check is needed because
        // optString renders a JSON null as text rather than an empty string.
        if (code.length() == 0) {
            code = null;
        }
        if (json.isNull("code")) {
            code = null;
        }
        boolean reviewed = json.optBoolean("reviewed");
        boolean temp = json.optBoolean("temp");
        String icon = json.optString("icon");
        // icon follows the same null-or-empty rule as code, so AppInfo gets either a non-empty
        // string or null.
        if (json.isNull("icon")) {
            icon = null;
        } else {
            if (icon.length() <= 0) {
                icon = null;
            }
        }
        String download = json.optString("download");
        List tokens = AppUtils.toStringList(json.optJSONArray("tokens"));
        int matched = json.optInt("matched");
        List perms = AppUtils.toStringList(json.optJSONArray("perms"));
        String sourceText = json.optString("source");
        // An empty or missing source means "library".
        if (!(sourceText.length() == 0)) {
            source = sourceText;
        } else {
            source = "library";
        }
        String vendor = json.optString("vendor");
        String signer = json.optString("signer");
        // A JSON null signer becomes "" through the two steps below, so AppInfo never receives a
        // null signer.
        if (json.isNull("signer")) {
            signer = null;
        }
        if (signer == null) {
            signer = "";
        }
        String colorText = json.optString("color");
        // Only text that passes startsWith with "#" is parsed; anything else leaves color null.
        if (!kotlin.text.StringsKt.startsWith(colorText, "#", false)) {
            colorText = null;
        }
        Integer color;
        if (colorText != null) {
            Object parsed;
            // Color.parseColor throws IllegalArgumentException on malformed text. The failure is
            // wrapped in kotlin.Result.Failure and turned into a null color instead of aborting the parse.
            // Example: "#FF0000" gives 0xFFFF0000 and "#XYZ" gives null.
            try {
                parsed = Color.parseColor(colorText);
            } catch (Throwable th) {
                parsed = new kotlin.Result.Failure(th);
            }
            color = (Integer) (parsed instanceof kotlin.Result.Failure ? null : parsed);
        } else {
            color = null;
        }
        int installs = json.optInt("installs");
        String markText = json.optString("mark");
        String mark = null;
        // A JSON null mark becomes "", matching signer, so mark is never null.
        if (!json.isNull("mark")) {
            mark = markText;
        }
        if (mark == null) {
            mark = "";
        }
        return new AppInfo(id, pkg, name, versionName, versionCode, size, sha256, minSdk, abis, category, desc, code, reviewed, temp, icon, download, tokens, matched, perms, source, vendor, signer, color, installs, mark);
    }

    /**
     * Mirrors verticalLayout: the layout is horizontal, and the divider is the gap in pixels
     * wide and 0 high.
     */
    public static final LinearLayout horizontalLayout(Context context, Number gap, int gravity) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(gravity);
        if (gap.floatValue() > 0.0f) {
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            linearLayout.setDividerDrawable(new PlaceholderDrawable(AppUtils.dpToPx(gap), 0));
        }
        return linearLayout;
    }

    /**
     * Bit value 1 of the mask forces the gap to 0. Gravity is always CENTER_VERTICAL.
     */
    public static LinearLayout horizontalLayoutAuto(Context context, Integer gap, int defaultsMask) {
        return AppUtils.horizontalLayout(context, (defaultsMask & 1) != 0 ? Integer.valueOf(0) : gap, Gravity.CENTER_VERTICAL);
    }

    /**
     * Each Pair supplies a label in first and a value in second, both cast to String, so any
     * other type throws ClassCastException. Mask 2 keeps the given gaps: 44 dp between rows in a
     * horizontal outer layout, and 10 dp between label and value.
     */
    public static final LinearLayout buildInfoRows(MainActivity activity, Pair... rows) {
        LinearLayout rowsLayout = horizontalLayoutAuto(activity, 44, 2);
        for (Pair row : rows) {
            String label = (String) row.getFirst();
            String value = (String) row.getSecond();
            LinearLayout rowLayout = horizontalLayoutAuto(activity, 10, 2);
            // Mask 16 leaves bit value 8 clear, so the label keeps FontWeight.MED. The value
            // passes 24, whose bit value 8 forces FontWeight.REG, and that is what lets its weight
            // argument be null.
            rowLayout.addView(AppUtils.createText(activity, label, Integer.valueOf(20), Theme.colorOutline, FontWeight.MED, 16));
            rowLayout.addView(AppUtils.createText(activity, value, Integer.valueOf(20), Theme.colorDivider, null, 24));
            rowsLayout.addView(rowLayout);
        }
        return rowsLayout;
    }

    /**
     * Copies the APK into the external cache as "install-" plus its name, makes the copy
     * world-readable, and opens the system installer on it. It then blocks, polling until the
     * installed version reaches versionCode. Without an external cache dir it throws
     * IllegalStateException ("no external storage available, cannot call the system installer").
     * Because it sleeps between checks, it must not run on the main thread.
     */
    public static void installApk(MiroLinApp app, File file, String packageName, long versionCode) throws IOException, InterruptedException {
        File externalCacheDir = app.getExternalCacheDir();
        if (externalCacheDir != null) {
            File installFile = new File(externalCacheDir, "install-" + file.getName());
            FileInputStream inputStream = new FileInputStream(file);
            // Nested try blocks close each stream exactly once. On failure, closeFinally closes
            // the stream and attaches any close error to the original before it is rethrown. On
            // success, the output and then the input are closed explicitly.
            try {
                FileOutputStream outputStream = new FileOutputStream(installFile);
                try {
                    AppUtils.copyStream(inputStream, outputStream, 65536);
                } catch (Throwable copyError) {
                    AppUtils.closeFinally(outputStream, copyError);
                    throw copyError;
                }
                outputStream.close();
            } catch (Throwable error) {
                AppUtils.closeFinally(inputStream, error);
                throw error;
            }
            inputStream.close();
            // setReadable(true, false) grants read access to all users, not only the owner, so
            // another process can open the copy.
            installFile.setReadable(true, false);
            try {
                // The intent pairs a file Uri with the package-archive MIME type.
                // FLAG_ACTIVITY_NEW_TASK is needed because an application context starts it rather
                // than an activity.
                Intent installIntent = new Intent("android.intent.action.VIEW").setDataAndType(Uri.fromFile(installFile), "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(installIntent);
                // elapsedRealtime bounds the total wait to 600000 ms (10 minutes, "timed out
                // waiting for install confirmation") regardless of wall-clock changes.
                // currentTimeMillis marks the start for comparison with lastActivityTime.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long currentTimeMillis = System.currentTimeMillis();
                // Stops once lastActivityTime moved past the installer start and has stayed unchanged for 2.5 s
                do {
                    if (SystemClock.elapsedRealtime() - elapsedRealtime >= 600000) {
                        throw new IllegalStateException("等待安装确认超时");
                    }
                    // Checks every 800 ms. Success means the package exists with versionCodeOf at
                    // or above versionCode, so a newer installed version also counts.
                    Thread.sleep(800L);
                    PackageInfo packageInfo = PackageUtils.getPackageInfo(packageName);
                    if (packageInfo != null && PackageUtils.versionCodeOf(packageInfo) >= versionCode) {
                        return;
                    }
                } while (lastActivityTime <= currentTimeMillis + 1500 || System.currentTimeMillis() - lastActivityTime <= 2500);
                throw new IllegalStateException("在系统安装确认里选择了取消");
            } finally {
                // Deletion runs on success, timeout, cancellation and InterruptedException from
                // Thread.sleep alike.
                installFile.delete();
            }
        } else {
            throw new IllegalStateException("没有可用的外部存储，无法调用系统安装器");
        }
    }

    // Text color for the inverted state, derived from the color's luma and saturation.
    public static final int contrastColor(int color) {
        // In light mode, colors with luma above 0.8 are kept and others become white with scaled
        // alpha: 0.95 when saturation exceeds 0.3, else 1 - max(luma - 0.12, 0) * 1.15, clamped to
        // at least 0.55. In dark mode, colors with luma below 0.22 are kept and others take
        // Theme.colorIcon's RGB with alpha scaled: 0.95 when saturated, else luma * 0.6 + 0.4,
        // clamped to at least 0.58.
        int alpha = (color >>> 24) & 255;
        int red = (color >> 16) & 255;
        int green = (color >> 8) & 255;
        int blue = color & 255;
        // Luma uses the 0.299/0.587/0.114 channel weights, normalized to 0..1. Example in light
        // mode, 0xFF808080: luma ≈ 0.502 and saturation 0, so the scale is 1 - 0.382 * 1.15 ≈
        // 0.561. Alpha is then (int)(255 * 0.561) = 142, giving 0x8EFFFFFF.
        float luma = ((blue * 0.114f) + ((green * 0.587f) + (red * 0.299f))) / 255.0f;
        // Saturation here is the max channel minus the min channel over 255, so pure red scores 1
        // and any gray scores 0.
        float saturation = (Math.max(red, Math.max(green, blue)) - Math.min(red, Math.min(green, blue))) / 255.0f;
        boolean darkMode = Theme.darkMode;
        float alphaScale = 0.95f;
        if (!darkMode) {
            if (!(luma > 0.8f)) {
                if (!(saturation > 0.3f)) {
                    float shifted = luma - 0.12f;
                    alphaScale = coerceInFloat(1.0f - ((shifted < 0.0f ? 0.0f : shifted) * 1.15f), 0.55f);
                }
                // The color's own alpha is scaled and truncated to int, and RGB is forced to white
                // (16777215 is 0xFFFFFF).
                return (((int) (alpha * alphaScale)) << 24) | 16777215;
            }
        } else if (!(luma < 0.22f)) {
            return (((int) (alpha * (!(saturation > 0.3f) ? coerceInFloat((luma * 0.6f) + 0.4f, 0.58f) : alphaScale))) << 24) | (Theme.colorIcon & 16777215);
        }
        return color;
    }

    /**
     * inverted=true records the current color and its contrast in the two tags and shows the
     * contrast. inverted=false restores the recorded color only if the view still shows the
     * recorded contrast, so a color set in between by other code survives, and then clears both
     * tags. Calls must alternate, because inverting twice records the already inverted color as
     * the original. The call recurses through ViewGroup children.
     */
    public static final void toggleTextTint(View view, boolean inverted) {
        if (view instanceof TextView) {
            if (inverted) {
                TextView textView = (TextView) view;
                int currentTextColor = textView.getCurrentTextColor();
                int contrastColor = AppUtils.contrastColor(currentTextColor);
                view.setTag(R.id.tag_color, Integer.valueOf(currentTextColor));
                view.setTag(R.id.tag_color_inv, Integer.valueOf(contrastColor));
                textView.setTextColor(contrastColor);
            } else {
                Object tag = view.getTag(R.id.tag_color);
                Integer originalColor;
                if (tag instanceof Integer) {
                    originalColor = (Integer) tag;
                } else {
                    originalColor = null;
                }
                Object invertedTag = view.getTag(R.id.tag_color_inv);
                Integer invertedColor;
                if (invertedTag instanceof Integer) {
                    invertedColor = (Integer) invertedTag;
                } else {
                    invertedColor = null;
                }
                if (originalColor != null) {
                    TextView textView = (TextView) view;
                    int currentTextColor = textView.getCurrentTextColor();
                    if (invertedColor != null && currentTextColor == invertedColor.intValue()) {
                        textView.setTextColor(originalColor.intValue());
                    }
                }
                view.setTag(R.id.tag_color, null);
                view.setTag(R.id.tag_color_inv, null);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View child = viewGroup.getChildAt(index);
                AppUtils.toggleTextTint(child, inverted);
            }
        }
    }

    /**
     * size is in dp, converted to a float pixel value and set with unit COMPLEX_UNIT_PX. The
     * typeface is picked by weight.ordinal(); a null weight throws NullPointerException and an
     * ordinal beyond 4 throws kotlin.NoWhenBranchMatchedException. The result is always one line with an end ellipsis and no
     * font padding, and letter spacing applies only when SdkVersion.supportsLollipop.
     */
    public static final TextView createStyledText(Context context, CharSequence text, Integer size, int color, FontWeight weight, float letterSpacing) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Theme.dpToFloatPx(size));
        textView.setTextColor(color);
        Typeface typeface;
        switch (weight.ordinal()) {
            case 0:
                typeface = Theme.regularTypeface;
                break;
            case 1:
                typeface = Theme.mediumTypeface;
                break;
            case 2:
                typeface = Theme.boldTypeface;
                break;
            case 3:
                typeface = Theme.lightTypeface;
                break;
            case 4:
                typeface = Theme.thinTypeface;
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        textView.setTypeface(typeface);
        if (SdkVersion.supportsLollipop) {
            textView.setLetterSpacing(letterSpacing);
        }
        textView.setIncludeFontPadding(false);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    /**
     * Bit value 8 of the mask forces FontWeight.REG, which lets callers pass null for weight.
     * Letter spacing is always 0.
     */
    public static TextView createText(Context context, CharSequence text, Integer size, int color, FontWeight weight, int defaultsMask) {
        return AppUtils.createStyledText(context, text, size, color, (defaultsMask & 8) != 0 ? FontWeight.REG : weight, 0.0f);
    }

    /**
     * On Lollipop and later the leanback launch intent is tried first, with the regular launcher
     * intent as fallback. With neither, the message "<name> has no screen that can be opened"
     * shows for 2800 ms. If starting the activity fails, "cannot open <name>" shows instead.
     */
    public static void launchApp(MainActivity activity, String pkg, String name) {
        PackageManager packageManager = activity.getPackageManager();
        Intent leanbackIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leanbackIntent = packageManager.getLeanbackLaunchIntentForPackage(pkg);
        }
        Intent launchIntent = leanbackIntent == null ? packageManager.getLaunchIntentForPackage(pkg) : leanbackIntent;
        if (launchIntent == null) {
            activity.showMessage(name.concat(" 没有可以打开的界面"), 2800L);
            return;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK makes the launched app get its own task rather
            // than joining this activity's.
            activity.startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            activity.showMessage("打不开 ".concat(name), 2800L);
        }
    }

    /**
     * Returns an immutable one-element list; add, remove and set throw
     * UnsupportedOperationException.
     */
    public static List singletonListOf(Object element) {
        return Collections.singletonList(element);
    }

    /**
     * The background is tileSpec.background.provide() cast to Drawable, so the provider must
     * return one. A non-null borderColor recolors every TextView in the subtree while keeping each
     * one's alpha. Focus changes go to a FocusScaleListener, and the tile's scale is stored under
     * tag_scale.
     */
    public static final void applyFocusStyle(View view, TileSpec tileSpec) {
        view.setFocusable(true);
        view.setClickable(true);
        view.setBackground((Drawable) tileSpec.background.invoke());
        Number borderColor = tileSpec.textTint;
        if (borderColor != null) {
            AppUtils.tintTextColors(view, borderColor.intValue());
        }
        view.setOnFocusChangeListener(new FocusScaleListener(tileSpec));
        view.setTag(R.id.tag_scale, Float.valueOf(tileSpec.scale));
    }

    /**
     * textColor is set first; applyFocusStyle then recolors its RGB if the TileSpec built here has
     * a non-null borderColor.
     */
    public static void styleTextFocus(TextView textView, Integer cornerRadius, int backgroundColor, int textColor, float focusScale) {
        textView.setTextColor(textColor);
        ResultMapper resultMapper = new ResultMapper(8);
        AppUtils.applyFocusStyle(textView, new TileSpec(new GradientSupplier(backgroundColor, cornerRadius, 2), new BackgroundTask(6, cornerRadius), focusScale, Integer.valueOf(12), resultMapper, 32));
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable T is unchecked and erased, so any Throwable leaves
        // unchanged. The RuntimeException return type only lets callers write throw rethrow(e) so
        // the compiler treats the branch as ending; the method never returns normally.
        throw (T) thrown;
    }
}
