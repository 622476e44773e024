/*
 * Static helpers shared by the TV app's UI: they build dp-based LinearLayout and FrameLayout
 * arrangements and single-line TextViews, recolor text trees, parse server JSON into AppInfo, turn
 * an accepted push into a queued install, install an APK, launch apps, and encode strings into QR
 * bit matrices. The text-color helpers share two view tags, tag_color and tag_color_inv.
 * toggleTextTint and setAdaptiveTextColor write those tags, and contrastColor computes the
 * inverted color, so these helpers must be used together on the same views. acceptPushRequest
 * reports the acceptance and then calls showPushNotification, which uses parseAppInfo to queue a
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
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        // -2 is LayoutParams.WRAP_CONTENT. A clear bit keeps the passed size, which may be a pixel
        // count or MATCH_PARENT (-1). Example: linearParams(300, 0, 2) gives width 300 and height
        // WRAP_CONTENT.
        int resolvedWidth = width;
        if ((defaultsMask & 1) != 0) {
            resolvedWidth = -2;
        }
        int resolvedHeight = height;
        if ((defaultsMask & 2) != 0) {
            resolvedHeight = -2;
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
     * A null array returns n.p_2.a without allocating. getJSONObject raises JSONException for any
     * element that is not an object, and rethrow passes it on unchecked, so callers such as
     * parseAppList see it without a throws clause.
     */
    public static final List toJsonObjectList(JSONArray array) {
        try {
            if (array == null) {
                return n.p_2.a;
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
        addPositionedView(frameLayout, view, left, top, (defaultsMask & 8) != 0 ? -2 : width, -2);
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
                View childAt = viewGroup.getChildAt(index);
                AppUtils.tintTextColors(childAt, color);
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
     * form, so numbers or nested values appear as text. A null array returns n.p_2.a.
     */
    public static final List toStringList(JSONArray array) {
        if (array == null) {
            return n.p_2.a;
        }
        ArrayList list = new ArrayList(array.length());
        int length = array.length();
        for (int index = 0; index < length; index++) {
            list.add(array.optString(index));
        }
        return list;
    }

    /**
     * Any other value, including null, passes silently. An m.d_2 has its field a rethrown
     * unchecked; this is the same wrapper parseAppInfo builds around a failed color parse.
     */
    public static final void throwIfFailure(Object result) {
        if (result instanceof m.d_2) {
            throw rethrow(((m.d_2) result).a);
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
     * Turns a half-open range into x.c_2(start, endExclusive - 1); for example, (0, 5) gives
     * x.c_2(0, 4). When endExclusive is Integer.MIN_VALUE the subtraction would wrap to MAX_VALUE,
     * so the constant x.c_2.d is returned instead.
     */
    public static x.c_2 toExclusiveRange(int start, int endExclusive) {
        return endExclusive <= Integer.MIN_VALUE ? x.c_2.d : new x.c_2(start, endExclusive - 1);
    }

    /**
     * Orientation 1 is vertical. A positive gap becomes a divider drawn only between children
     * (SHOW_DIVIDER_MIDDLE, 2), using a PlaceholderDrawable sized 0 by the gap in pixels. No
     * spacing appears before the first or after the last child, and a gap of 0 or less adds no
     * divider.
     */
    public static final LinearLayout verticalLayout(Context context, Number gap, int gravity) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(gravity);
        if (gap.floatValue() > 0.0f) {
            linearLayout.setShowDividers(2);
            linearLayout.setDividerDrawable(new PlaceholderDrawable(0, AppUtils.dpToPx(gap)));
        }
        return linearLayout;
    }

    /**
     * Bit value 1 of the mask forces the gap to 0. Gravity is always START (8388611), unlike
     * horizontalLayoutAuto, which centers vertically.
     */
    public static LinearLayout verticalLayoutAuto(Context context, Integer gap, int defaultsMask) {
        return AppUtils.verticalLayout(context, (defaultsMask & 1) != 0 ? Integer.valueOf(0) : gap, 8388611);
    }

    /**
     * Sends the accept response through Dispatcher.runAsync and, without waiting for it, passes
     * the push to showPushNotification, so the download is queued whatever the request's outcome.
     * The body always carries "trust": false. A missing "id" leaves an empty id segment in the
     * path, because optString returns an empty string. A push without an "app" object throws
     * JSONException only after the request has been dispatched.
     */
    public static void acceptPushRequest(MainActivity activity, JSONObject push, boolean immediately) throws JSONException {
        String path = LayoutUtils.concat3("/api/push/", push.optString("id"), "/respond");
        JSONObject put = new JSONObject().put("action", "accept").put("trust", false);
        Dispatcher.runAsync(new TaskRow(path, put, 3), new ResultMapper(5));
        AppUtils.showPushNotification(activity, push, immediately);
    }

    // Falls back to the reflected addSuppressed method on SDK versions before KitKat.
    public static void addSuppressedSafe(Throwable target, Throwable suppressed) {
        // The identity check matters because Throwable.addSuppressed rejects a throwable
        // suppressing itself; with the same object nothing is recorded.
        try {
            if (target != suppressed) {
                Integer sdkInt = t.a_2.a;
                // When t.a_2.a is non-null and below KITKAT, the reflected s.a_2.a is invoked
                // instead, and if that is null nothing is recorded. A null t.a_2.a takes the
                // direct call. Failures from either route, including reflective invocation errors,
                // leave through rethrow unchecked.
                if (sdkInt != null && sdkInt.intValue() < Build.VERSION_CODES.KITKAT) {
                    Method method = s.a_2.a;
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
     * Parses each element with parseAppInfo in array order into a list pre-sized from n.j.U of the
     * object list. A non-object element aborts the whole parse with the JSONException from
     * toJsonObjectList.
     */
    public static final ArrayList<AppInfo> parseAppList(JSONArray array) {
        Iterable jsonObjectList = AppUtils.toJsonObjectList(array);
        ArrayList<AppInfo> appList = new ArrayList<>(n.j.U(jsonObjectList));
        for (Object obj : jsonObjectList) {
            appList.add(AppUtils.parseAppInfo((JSONObject) obj));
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
    public static h.b_2 encodeQrCode(String contents, int width, int height, Map hints) throws g.c_2 {
        // A zero width or height is accepted, because the output is later widened to at least the
        // symbol plus its quiet zone. For example, (contents, 0, 0, hints) yields one pixel per
        // module.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + "x" + height);
        }
        // Error correction level as 1..4 for L, M, Q, H
        g.b_2 ecKey = g.b_2.ERROR_CORRECTION;
        int ecLevel;
        // Without the hint the lowest level, L, is used. The hint's toString must be exactly L, M,
        // Q or H; anything else fails with an IllegalArgumentException worded like an enum lookup.
        if (hints.containsKey(ecKey)) {
            String levelName = hints.get(ecKey).toString();
            if (levelName == null) {
                throw new NullPointerException("Name is null");
            }
            if (!levelName.equals("L")) {
                if (levelName.equals("M")) {
                    ecLevel = 2;
                } else if (levelName.equals("Q")) {
                    ecLevel = 3;
                } else {
                    if (!levelName.equals("H")) {
                        throw new IllegalArgumentException("No enum constant com.google.zxing.qrcode.decoder.ErrorCorrectionLevel."
                                .concat(levelName));
                    }
                    ecLevel = 4;
                }
            } else {
                ecLevel = 1;
            }
        } else {
            ecLevel = 1;
        }
        g.b_2 marginKey = g.b_2.MARGIN;
        int margin;
        // The margin is counted in modules on each side and defaults to 4. A non-numeric hint
        // throws NumberFormatException.
        if (hints.containsKey(marginKey)) {
            margin = Integer.parseInt(hints.get(marginKey).toString());
        } else {
            margin = 4;
        }
        g.b_2 gs1Key = g.b_2.GS1_FORMAT;
        // Boolean hints are read through toString, so either a Boolean or the string "true"
        // enables them; any other value counts as false.
        boolean gs1Format = hints.containsKey(gs1Key) && Boolean.parseBoolean(hints.get(gs1Key).toString());
        g.b_2 compactKey = g.b_2.QR_COMPACT;
        boolean compact = hints.containsKey(compactKey) && Boolean.parseBoolean(hints.get(compactKey).toString());
        g.b_2 charsetKey = g.b_2.CHARACTER_SET;
        boolean hasCharset = hints.containsKey(charsetKey);
        Charset defaultCharset = l.c_2.b;
        Charset charset;
        // An unsupported charset name falls back to l.c_2.b instead of failing. Only
        // UnsupportedCharsetException is caught.
        if (hasCharset) {
            try {
                charset = Charset.forName(hints.get(charsetKey).toString());
            } catch (UnsupportedCharsetException e) {
                charset = defaultCharset;
            }
        } else {
            charset = defaultCharset;
        }
        k.a_2 byteMode = k.a_2.BYTE;
        h.a_2 headerAndData;
        k.d_2 version;
        if (compact) {
            // Minimal encoding: tries the three version size classes and keeps the smallest result that fits
            Charset encoderCharset = charset.equals(defaultCharset) ? null : charset;
            l.h_2 minimalEncoder = new l.h_2(contents, encoderCharset, gs1Format, ecLevel);
            k.d_2[] versions = {l.h_2.e(1), l.h_2.e(2), l.h_2.e(3)};
            l.g_2[] results = {minimalEncoder.d(versions[0]), minimalEncoder.d(versions[1]), minimalEncoder.d(versions[2])};
            int bestIndex = -1;
            int bestSize = Integer.MAX_VALUE;
            for (int index = 0; index < 3; index++) {
                l.g_2 result = results[index];
                int resultSize = result.a((k.d_2) result.c);
                // Keeps the index with the smallest bit count among the results that pass l.c_2.c
                // against their own version. Ties keep the earlier index because the comparison is
                // strict.
                if (l.c_2.c(resultSize, versions[index], minimalEncoder.d) && resultSize < bestSize) {
                    bestIndex = index;
                    bestSize = resultSize;
                }
            }
            if (bestIndex < 0) {
                throw new g.c_2("Data too big for any version");
            }
            l.g_2 best = results[bestIndex];
            headerAndData = new h.a_2();
            // Each segment starts with its 4-bit mode value. A segment with characters then writes
            // its character count in the width its mode gives for the chosen version. ECI segments
            // add the charset's 8-bit ECI value and skip the text. Other segments encode the
            // substring of contents that starts at node.b and is node.d characters long, in that
            // segment's charset.
            for (l.f_2 node : (ArrayList<l.f_2>) best.b) {
                k.a_2 mode = node.a;
                headerAndData.b(mode.b, 4);
                int characterLength = node.d;
                l.g_2 owner = node.e;
                if (characterLength > 0) {
                    headerAndData.b(node.a(), mode.a((k.d_2) owner.c));
                }
                k.a_2 eciMode = k.a_2.ECI;
                int charsetIndex = node.c;
                if (mode == eciMode) {
                    Charset eciCharset = ((l.h_2) owner.d).c.a[charsetIndex].charset();
                    headerAndData.b(((h.c_2) h.c_2.d.get(eciCharset.name())).a[0], 8);
                    continue;
                }
                if (characterLength > 0) {
                    String text = ((l.h_2) owner.d).a_3;
                    int fromPosition = node.b;
                    l.c_2.a(text.substring(fromPosition, characterLength + fromPosition), mode, headerAndData,
                            ((l.h_2) owner.d).c.a[charsetIndex].charset());
                }
            }
            // The version comes from the winning result, so the capacity and block layout below
            // follow whichever size class won.
            version = (k.d_2) best.c;
        } else {
            Charset shiftJis = h.e_2.b;
            k.a_2 mode;
            // Kanji is used only when the charset is h.e_2.b and l.c_2.b accepts the whole
            // contents; otherwise a scan chooses among numeric, alphanumeric and byte.
            if (shiftJis == null || !shiftJis.equals(charset) || !l.c_2.b(contents)) {
                boolean hasAlphanumeric = false;
                boolean hasNumeric = false;
                int position = 0;
                // All digits give NUMERIC. Any character that is neither a digit nor has an
                // l.c_2.a value other than -1, including everything from '`' upward, stops the
                // scan with BYTE. Otherwise the result is ALPHANUMERIC, which wins over NUMERIC
                // when both were seen. Example: "12345" is NUMERIC, while "abc" or digits followed
                // by "a" are BYTE.
                while (true) {
                    if (position < contents.length()) {
                        char ch = contents.charAt(position);
                        if (ch >= '0' && ch <= '9') {
                            hasNumeric = true;
                            position++;
                            continue;
                        }
                        if ((ch < '`' ? l.c_2.a[ch] : -1) != -1) {
                            hasAlphanumeric = true;
                            position++;
                            continue;
                        }
                    } else {
                        if (hasAlphanumeric) {
                            mode = k.a_2.ALPHANUMERIC;
                            break;
                        }
                        if (hasNumeric) {
                            mode = k.a_2.NUMERIC;
                            break;
                        }
                    }
                    mode = byteMode;
                    break;
                }
            } else {
                mode = k.a_2.KANJI;
            }
            h.a_2 header = new h.a_2();
            // An ECI header is written only in byte mode, and only when a charset hint was given
            // and h.c_2.d has an entry for that charset name. The header is the 4-bit value 7
            // followed by the first 8-bit designator. Without a hint no ECI bits are emitted.
            if (mode == byteMode && hasCharset) {
                h.c_2 eci = (h.c_2) h.c_2.d.get(charset.name());
                if (eci != null) {
                    header.b(7, 4);
                    header.b(eci.a[0], 8);
                }
            }
            // The value 5 in 4 bits is the FNC1 first-position indicator that marks GS1 data; it
            // precedes the mode value.
            if (gs1Format) {
                header.b(5, 4);
            }
            header.b(mode.b, 4);
            h.a_2 data = new h.a_2();
            l.c_2.a(contents, mode, data, charset);
            g.b_2 versionKey = g.b_2.QR_VERSION;
            // Without a version hint the search runs twice, because the character-count width
            // depends on the version. The first pass estimates bits with version 1's count width
            // and finds the first candidate that passes l.c_2.c. The second recomputes the total
            // with that candidate's count width and scans again from version 1 for the first
            // version that passes. Going past 40 in either pass throws "Data too big".
            if (!hints.containsKey(versionKey)) {
                k.d_2 firstVersion = k.d_2.a(1);
                int provisionalBits = mode.a(firstVersion) + header.b + data.b;
                int candidate = 1;
                search:
                while (true) {
                    if (candidate > 40) {
                        throw new g.c_2("Data too big");
                    }
                    k.d_2 provisionalVersion = k.d_2.a(candidate);
                    if (l.c_2.c(provisionalBits, provisionalVersion, ecLevel)) {
                        int totalBits = mode.a(provisionalVersion) + header.b + data.b;
                        for (int versionNumber = 1; versionNumber <= 40; versionNumber++) {
                            version = k.d_2.a(versionNumber);
                            if (l.c_2.c(totalBits, version, ecLevel)) {
                                break search;
                            }
                        }
                        throw new g.c_2("Data too big");
                    }
                    candidate++;
                }
            } else {
                // A hinted version is used as given and checked only once. A non-numeric value
                // throws NumberFormatException.
                version = k.d_2.a(Integer.parseInt(hints.get(versionKey).toString()));
                if (!l.c_2.c(mode.a(version) + header.b + data.b, version, ecLevel)) {
                    throw new g.c_2("Data too big for requested version");
                }
            }
            // The final stream is the header bits, then the character count, then the data bits.
            // The buffer is sized ahead of each bit-by-bit copy.
            headerAndData = new h.a_2();
            int headerBits = header.b;
            headerAndData.c(headerBits);
            for (int bit = 0; bit < headerBits; bit++) {
                headerAndData.a(header.d(bit));
            }
            int numLetters;
            // In byte mode the count comes from data.e() rather than contents.length(), so
            // characters encoded as several bytes count more than once there. Other modes count
            // the characters of contents.
            if (mode == byteMode) {
                numLetters = data.e();
            } else {
                numLetters = contents.length();
            }
            int countBits = mode.a(version);
            int limit = 1 << countBits;
            // The count must fit its field. Example: an 8-bit count field allows at most 255, so
            // 256 letters throw "256 is bigger than 255".
            if (numLetters >= limit) {
                throw new g.c_2(numLetters + " is bigger than " + (limit - 1));
            }
            headerAndData.b(numLetters, countBits);
            int dataBits = data.b;
            headerAndData.c(headerAndData.b + dataBits);
            for (int bit = 0; bit < dataBits; bit++) {
                headerAndData.a(data.d(bit));
            }
        }
        // Data capacity is the total bytes minus all EC bytes, where the EC bytes are the summed
        // block count times ecBlocks.a. Example: 26 total bytes with 7 EC bytes leave 19 data
        // bytes, so capacityBits is 152.
        k.c_2 ecBlocks = version.b[g.a_2.a(ecLevel)];
        int numEcBlocks = 0;
        for (k.b_2 block : ecBlocks.b) {
            numEcBlocks += block.a;
        }
        int numEcBytes = numEcBlocks * ecBlocks.a;
        int totalBytes = version.c;
        int numDataBytes = totalBytes - numEcBytes;
        int capacityBits = numDataBytes * 8;
        if (headerAndData.b > capacityBits) {
            throw new g.c_2("data bits cannot fit in the QR Code" + headerAndData.b + " > " + capacityBits);
        }
        // Terminator, byte alignment and pad bytes
        for (int pad = 0; pad < 4 && headerAndData.b < capacityBits; pad++) {
            headerAndData.a(false);
        }
        // Zero bits up to the next multiple of 8; a stream that is already aligned gets none.
        int partialBits = headerAndData.b & 7;
        if (partialBits > 0) {
            for (; partialBits < 8; partialBits++) {
                headerAndData.a(false);
            }
        }
        // Example with a capacity of 152 bits and 130 used: four terminator zeros give 134, and
        // alignment adds two to reach 136 (17 bytes). Two pad bytes, 236 then 17, then fill to
        // 152, and longer runs keep alternating starting with 236.
        int paddingBytes = numDataBytes - headerAndData.e();
        for (int pad = 0; pad < paddingBytes; pad++) {
            headerAndData.b((pad & 1) == 0 ? 236 : 17, 8);
        }
        // After padding the stream must equal capacityBits exactly; any difference means the
        // earlier capacity arithmetic disagrees.
        if (headerAndData.b != capacityBits) {
            throw new g.c_2("Bits size does not equal capacity");
        }
        // Recomputes the same sum as numEcBlocks, which is the number of blocks the data is split
        // into.
        int numRsBlocks = 0;
        for (k.b_2 block : ecBlocks.b) {
            numRsBlocks += block.a;
        }
        if (headerAndData.e() != numDataBytes) {
            throw new g.c_2("Number of bits and data bytes does not match");
        }
        ArrayList<l.a_2> blocks = new ArrayList<>(numRsBlocks);
        int blockId = 0;
        int maxEcBytes = 0;
        int dataOffset = 0;
        int maxDataBytes = 0;
        // Blocks form two groups. The first has totalBytes / numRsBlocks bytes each, and the
        // second one extra data byte each, with equal EC counts. Example: 134 total bytes, 86 data
        // bytes and 4 blocks give 2 blocks of 21 data + 12 EC and 2 blocks of 22 data + 12 EC,
        // summing to 134. The checks below reject layouts whose numbers disagree; they are
        // recomputed for every block although they do not depend on blockId.
        while (blockId < numRsBlocks) {
            int[] dataBytesInBlock = new int[1];
            int[] ecBytesInBlock = new int[1];
            if (blockId >= numRsBlocks) {
                throw new g.c_2("Block ID too large");
            }
            int blocksInGroup2 = totalBytes % numRsBlocks;
            int blocksInGroup1 = numRsBlocks - blocksInGroup2;
            int totalInGroup1 = totalBytes / numRsBlocks;
            int dataInGroup1 = numDataBytes / numRsBlocks;
            int dataInGroup2 = dataInGroup1 + 1;
            int ecInGroup1 = totalInGroup1 - dataInGroup1;
            int ecInGroup2 = totalInGroup1 + 1 - dataInGroup2;
            if (ecInGroup1 != ecInGroup2) {
                throw new g.c_2("EC bytes mismatch");
            }
            if (numRsBlocks != blocksInGroup1 + blocksInGroup2) {
                throw new g.c_2("RS blocks mismatch");
            }
            if (totalBytes != (dataInGroup2 + ecInGroup2) * blocksInGroup2 + (dataInGroup1 + ecInGroup1) * blocksInGroup1) {
                throw new g.c_2("Total bytes mismatch");
            }
            if (blockId < blocksInGroup1) {
                dataBytesInBlock[0] = dataInGroup1;
                ecBytesInBlock[0] = ecInGroup1;
            } else {
                dataBytesInBlock[0] = dataInGroup2;
                ecBytesInBlock[0] = ecInGroup2;
            }
            // Reads this block's data bytes from the stream starting at bit dataOffset * 8, most
            // significant bit first.
            int blockDataBytes = dataBytesInBlock[0];
            byte[] dataBytes = new byte[blockDataBytes];
            int bitOffset = dataOffset * 8;
            for (int byteIndex = 0; byteIndex < blockDataBytes; byteIndex++) {
                int value = 0;
                for (int bitIndex = 0; bitIndex < 8; bitIndex++) {
                    if (headerAndData.d(bitOffset)) {
                        value = 1 << 7 - bitIndex | value;
                    }
                    bitOffset++;
                }
                dataBytes[byteIndex] = (byte) value;
            }
            // Reed-Solomon error correction bytes for this block
            int blockEcBytes = ecBytesInBlock[0];
            int totalBlockBytes = blockDataBytes + blockEcBytes;
            int[] toEncode = new int[totalBlockBytes];
            for (int index = 0; index < blockDataBytes; index++) {
                toEncode[index] = dataBytes[index] & 0xff;
            }
            i.a_2 field = i.a_2.g;
            ArrayList<i.b_2> generators = new ArrayList<>();
            // Generator polynomials are built up from the constant 1, and entry n is the generator
            // of degree n. generators.get(blockEcBytes) is therefore the one for this block.
            generators.add(new i.b_2(field, new int[]{1}));
            if (blockEcBytes == 0) {
                throw new IllegalArgumentException("No error correction bytes");
            }
            int dataLength = totalBlockBytes - blockEcBytes;
            if (dataLength <= 0) {
                throw new IllegalArgumentException("No data bytes provided");
            }
            if (blockEcBytes >= generators.size()) {
                i.b_2 lastGenerator = generators.get(generators.size() - 1);
                // Each new generator is the previous one multiplied by the two-term factor (1,
                // field.a[degree - 1 + field.f]). Partial products are combined with XOR.
                for (int degree = generators.size(); degree <= blockEcBytes; degree++) {
                    int[] factor = new int[2];
                    factor[0] = 1;
                    int exponent = degree - 1 + field.f;
                    factor[1] = field.a[exponent];
                    i.a_2 generatorField = lastGenerator.a;
                    if (!generatorField.equals(field)) {
                        throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
                    }
                    if (!lastGenerator.c() && factor[0] != 0) {
                        int[] coefficients = lastGenerator.b;
                        int length = coefficients.length;
                        int otherLength = factor.length;
                        int[] product = new int[length + otherLength - 1];
                        for (int left = 0; left < length; left++) {
                            int coefficient = coefficients[left];
                            for (int right = 0; right < otherLength; right++) {
                                product[left + right] ^= generatorField.a(coefficient, factor[right]);
                            }
                        }
                        lastGenerator = new i.b_2(generatorField, product);
                    } else {
                        lastGenerator = generatorField.c;
                    }
                    generators.add(lastGenerator);
                }
            }
            i.b_2 generator = generators.get(blockEcBytes);
            int[] infoCoefficients = new int[dataLength];
            System.arraycopy(toEncode, 0, infoCoefficients, 0, dataLength);
            if (dataLength == 0) {
                throw new IllegalArgumentException();
            }
            // Leading zero coefficients are stripped so the polynomial starts with a nonzero term,
            // and all zeros collapse to the single coefficient 0. Example: {0, 0, 5, 7} becomes
            // {5, 7}.
            if (dataLength > 1 && infoCoefficients[0] == 0) {
                int firstNonZero;
                for (firstNonZero = 1; firstNonZero < dataLength && infoCoefficients[firstNonZero] == 0; firstNonZero++) {
                }
                if (firstNonZero == dataLength) {
                    infoCoefficients = new int[]{0};
                } else {
                    int trimmedLength = dataLength - firstNonZero;
                    int[] trimmed = new int[trimmedLength];
                    System.arraycopy(infoCoefficients, firstNonZero, trimmed, 0, trimmedLength);
                    infoCoefficients = trimmed;
                }
            }
            if (blockEcBytes < 0) {
                throw new IllegalArgumentException();
            }
            int infoLength = infoCoefficients.length;
            // Leaves blockEcBytes zero slots after the information coefficients, which multiplies
            // the data polynomial by x to the EC count. The remainder of the division then fills
            // exactly the EC positions.
            int[] shifted = new int[infoLength + blockEcBytes];
            for (int index = 0; index < infoLength; index++) {
                shifted[index] = field.a(infoCoefficients[index], 1);
            }
            i.b_2 remainder = new i.b_2(field, shifted);
            if (!field.equals(generator.a)) {
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            if (generator.c()) {
                throw new IllegalArgumentException("Divide by 0");
            }
            int generatorDegree = generator.b();
            int[] generatorCoefficients = generator.b;
            int leadingCoefficient = generatorCoefficients[generatorCoefficients.length - 1 - generatorDegree];
            if (leadingCoefficient == 0) {
                throw new ArithmeticException();
            }
            // The long division below scales by inverseLeading instead of dividing by the
            // generator's leading coefficient at every step.
            int logValue = field.b[leadingCoefficient];
            int inverseExponent = field.d - logValue - 1;
            int inverseLeading = field.a[inverseExponent];
            i.b_2 zero = field.c;
            i.b_2 quotient = zero;
            i.b_2 term;
            // Polynomial long division: while the remainder's degree is at least the generator's,
            // the generator is scaled to cancel the remainder's leading term, shifted by the
            // degree difference, and combined into the remainder. The matching monomial is added
            // to the quotient. Only the final remainder is used; it becomes the EC bytes.
            for (; remainder.b() >= generator.b() && !remainder.c(); remainder = remainder.a(term)) {
                int degreeDifference = remainder.b() - generator.b();
                int remainderDegree = remainder.b();
                int[] remainderCoefficients = remainder.b;
                int scale = field.a(remainderCoefficients[remainderCoefficients.length - 1 - remainderDegree], inverseLeading);
                if (degreeDifference < 0) {
                    throw new IllegalArgumentException();
                }
                i.a_2 generatorField = generator.a;
                if (scale == 0) {
                    term = generatorField.c;
                } else {
                    int generatorLength = generatorCoefficients.length;
                    int[] product = new int[generatorLength + degreeDifference];
                    for (int index = 0; index < generatorLength; index++) {
                        product[index] = generatorField.a(generatorCoefficients[index], scale);
                    }
                    term = new i.b_2(generatorField, product);
                }
                if (degreeDifference < 0) {
                    throw new IllegalArgumentException();
                }
                i.b_2 monomial;
                if (scale == 0) {
                    monomial = zero;
                } else {
                    degreeDifference++;
                    int[] monomialCoefficients = new int[degreeDifference];
                    monomialCoefficients[0] = scale;
                    monomial = new i.b_2(field, monomialCoefficients);
                }
                quotient = quotient.a(monomial);
            }
            int[] ecCoefficients = (new i.b_2[]{quotient, remainder})[1].b;
            // A remainder shorter than blockEcBytes is left-padded with zeros. Example: 12 EC
            // bytes with an 11-coefficient remainder put one 0 before the coefficients.
            int numZeroCoefficients = blockEcBytes - ecCoefficients.length;
            for (int index = 0; index < numZeroCoefficients; index++) {
                toEncode[dataLength + index] = 0;
            }
            System.arraycopy(ecCoefficients, 0, toEncode, dataLength + numZeroCoefficients, ecCoefficients.length);
            byte[] ecBytes = new byte[blockEcBytes];
            for (int index = 0; index < blockEcBytes; index++) {
                ecBytes[index] = (byte) toEncode[blockDataBytes + index];
            }
            blocks.add(new l.a_2(dataBytes, ecBytes));
            maxDataBytes = Math.max(maxDataBytes, blockDataBytes);
            maxEcBytes = Math.max(maxEcBytes, blockEcBytes);
            // dataOffset advances by this block's data bytes, so the next block reads the
            // following slice; after the last block it must equal numDataBytes.
            dataOffset += dataBytesInBlock[0];
            blockId++;
        }
        if (numDataBytes != dataOffset) {
            throw new g.c_2("Data bytes does not match offset");
        }
        // Interleave data and EC bytes across blocks
        h.a_2 finalBits = new h.a_2();
        // Interleaving takes byte i from every block in block order before moving to byte i + 1,
        // skipping blocks that have run out. Example: with blocks of 21, 21, 22 and 22 data bytes,
        // the last round takes index 21 only from the two longer blocks. EC bytes follow in the
        // same order after all data bytes.
        for (int index = 0; index < maxDataBytes; index++) {
            for (l.a_2 block : blocks) {
                byte[] bytes = block.a;
                if (index < bytes.length) {
                    finalBits.b(bytes[index], 8);
                }
            }
        }
        for (int index = 0; index < maxEcBytes; index++) {
            for (l.a_2 block : blocks) {
                byte[] bytes = block.b;
                if (index < bytes.length) {
                    finalBits.b(bytes[index], 8);
                }
            }
        }
        if (totalBytes != finalBits.e()) {
            throw new g.c_2("Interleaving error: " + totalBytes + " and " + finalBits.e() + " differ.");
        }
        // The symbol grows by 4 modules per version step plus 17, so version 1 is 21 by 21 and
        // version 40 is 177 by 177.
        int dimension = version.a * 4 + 17;
        l.b_2 matrix = new l.b_2(dimension, dimension);
        g.b_2 maskKey = g.b_2.QR_MASK_PATTERN;
        int maskPattern;
        // A hinted mask outside 0 to 7 is ignored and the automatic choice runs instead; a
        // non-numeric hint throws NumberFormatException.
        if (hints.containsKey(maskKey)) {
            maskPattern = Integer.parseInt(hints.get(maskKey).toString());
            if (!(maskPattern >= 0 && maskPattern < 8)) {
                maskPattern = -1;
            }
        } else {
            maskPattern = -1;
        }
        int matrixWidth = matrix.b;
        int matrixHeight = matrix.c;
        if (maskPattern == -1) {
            // Picks the mask pattern with the lowest penalty score
            int minPenalty = Integer.MAX_VALUE;
            maskPattern = -1;
            // For each of the 8 masks the matrix is rebuilt with l.d_2.b and scored. The score
            // sums the two l.d_2.a results, 3 per 2x2 block, 40 per finder-like pattern and the
            // balance term. The lowest total wins, and ties keep the lower mask number because the
            // comparison is strict.
            for (int candidateMask = 0; candidateMask < 8; candidateMask++) {
                l.d_2.b(finalBits, ecLevel, version, candidateMask, matrix);
                int horizontalRuns = l.d_2.a(matrix, true);
                int column = 0;
                int runsPenalty = l.d_2.a(matrix, false) + horizontalRuns;
                int row = 0;
                int sameColorBlocks = 0;
                byte[][] cells;
                // 2x2 blocks of the same color
                while (true) {
                    // Counts overlapping 2x2 squares of one color. Example: a 3 by 3 area of a
                    // single color contains 4 such squares and adds 12 to the penalty.
                    int lastRow = matrixHeight - 1;
                    cells = matrix.a;
                    if (row >= lastRow) {
                        break;
                    }
                    byte[] cellRow = cells[row];
                    int nextColumn;
                    for (; column < matrixWidth - 1; column = nextColumn) {
                        byte value = cellRow[column];
                        nextColumn = column + 1;
                        if (value == cellRow[nextColumn]) {
                            byte[] belowRow = cells[row + 1];
                            if (value == belowRow[column] && value == belowRow[nextColumn]) {
                                sameColorBlocks++;
                            }
                        }
                    }
                    row++;
                    column = 0;
                }
                int blocksPenalty = sameColorBlocks * 3 + runsPenalty;
                // 1:1:3:1:1 finder-like patterns next to four light modules
                int finderLikePatterns = 0;
                for (int cellY = 0; cellY < matrixHeight; cellY++) {
                    for (int cellX = 0; cellX < matrixWidth; cellX++) {
                        byte[] cellRow = cells[cellY];
                        int patternEnd = cellX + 6;
                        // A horizontal hit needs the seven cells 1,0,1,1,1,0,1 starting at cellX,
                        // plus four 0 cells either from cellX-4 to cellX-1 or from cellX+7 to
                        // cellX+10. Each start position counts at most once. Near the left edge
                        // only the after-check can succeed, and a run that would read past the
                        // row's end counts as not light.
                        if (patternEnd < matrixWidth && (cellRow[cellX] == 1 && cellRow[cellX + 1] == 0 && cellRow[cellX + 2] == 1
                                && cellRow[cellX + 3] == 1 && cellRow[cellX + 4] == 1 && cellRow[cellX + 5] == 0
                                && cellRow[patternEnd] == 1)) {
                            int beforeIndex = cellX - 4;
                            boolean whiteBefore;
                            checkBefore: {
                                if (beforeIndex >= 0 && cellRow.length >= cellX) {
                                    while (true) {
                                        if (beforeIndex >= cellX) {
                                            whiteBefore = true;
                                            break checkBefore;
                                        }
                                        if (cellRow[beforeIndex] == 1) {
                                            break;
                                        }
                                        beforeIndex++;
                                    }
                                }
                                whiteBefore = false;
                            }
                            if (!whiteBefore) {
                                int afterIndex = cellX + 7;
                                int afterEnd = cellX + 11;
                                boolean whiteAfter;
                                checkAfter: {
                                    if (afterIndex >= 0 && cellRow.length >= afterEnd) {
                                        while (true) {
                                            if (afterIndex >= afterEnd) {
                                                whiteAfter = true;
                                                break checkAfter;
                                            }
                                            if (cellRow[afterIndex] == 1) {
                                                break;
                                            }
                                            afterIndex++;
                                        }
                                    }
                                    whiteAfter = false;
                                }
                                if (whiteAfter) {
                                    finderLikePatterns++;
                                }
                            } else {
                                finderLikePatterns++;
                            }
                        }
                        int verticalEnd = cellY + 6;
                        // The same test in the column direction, with four 0 cells above (cellY-4
                        // to cellY-1) or below (cellY+7 to cellY+10).
                        if (verticalEnd < matrixHeight && cells[cellY][cellX] == 1 && cells[cellY + 1][cellX] == 0
                                && cells[cellY + 2][cellX] == 1 && cells[cellY + 3][cellX] == 1 && cells[cellY + 4][cellX] == 1
                                && (cells[cellY + 5][cellX] == 0 && cells[verticalEnd][cellX] == 1)) {
                            int aboveIndex = cellY - 4;
                            boolean whiteAbove;
                            checkAbove: {
                                if (aboveIndex >= 0 && cells.length >= cellY) {
                                    while (true) {
                                        if (aboveIndex >= cellY) {
                                            whiteAbove = true;
                                            break checkAbove;
                                        }
                                        if (cells[aboveIndex][cellX] == 1) {
                                            break;
                                        }
                                        aboveIndex++;
                                    }
                                }
                                whiteAbove = false;
                            }
                            if (!whiteAbove) {
                                int belowIndex = cellY + 7;
                                int belowEnd = cellY + 11;
                                boolean whiteBelow;
                                checkBelow: {
                                    if (belowIndex >= 0 && cells.length >= belowEnd) {
                                        while (true) {
                                            if (belowIndex >= belowEnd) {
                                                whiteBelow = true;
                                                break checkBelow;
                                            }
                                            if (cells[belowIndex][cellX] == 1) {
                                                break;
                                            }
                                            belowIndex++;
                                        }
                                    }
                                    whiteBelow = false;
                                }
                                if (!whiteBelow) {
                                    continue;
                                }
                            }
                            finderLikePatterns++;
                        }
                    }
                }
                int patternPenalty = finderLikePatterns * 40 + blocksPenalty;
                // Balance of dark and light modules
                int darkCells = 0;
                for (int cellY = 0; cellY < matrixHeight; cellY++) {
                    byte[] cellRow = cells[cellY];
                    for (int cellX = 0; cellX < matrixWidth; cellX++) {
                        if (cellRow[cellX] == 1) {
                            darkCells++;
                        }
                    }
                }
                int totalCells = matrixHeight * matrixWidth;
                // The balance penalty is 10 for each whole 5% step the dark share lies away from
                // half. Example: 21x21 gives 441 cells; with 260 dark, |520 - 441| = 79 and 790 /
                // 441 = 1, so the term is 10. With 220 dark the difference is 1 and the term is 0.
                int penalty = Math.abs(darkCells * 2 - totalCells) * 10 / totalCells * 10 + patternPenalty;
                if (penalty < minPenalty) {
                    minPenalty = penalty;
                    maskPattern = candidateMask;
                }
            }
        }
        // Placement is redone with the chosen mask, because after the search the matrix still
        // holds the last candidate's layout.
        l.d_2.b(finalBits, ecLevel, version, maskPattern, matrix);
        // Scale the modules into the output, centered, with the quiet zone
        int quietZone = margin * 2;
        int qrWidth = matrixWidth + quietZone;
        int qrHeight = quietZone + matrixHeight;
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        int leftPadding = (outputWidth - matrixWidth * multiple) / 2;
        int topPadding = (outputHeight - matrixHeight * multiple) / 2;
        h.b_2 output = new h.b_2(outputWidth, outputHeight);
        int inputY = 0;
        int outputY = topPadding;
        while (inputY < matrixHeight) {
            int outputX = leftPadding;
            int inputX = 0;
            while (inputX < matrixWidth) {
                // Only dark modules set pixels; light modules and the padding are never written
                // here.
                if (matrix.a(inputX, inputY) == 1) {
                    if (outputY < 0 || outputX < 0) {
                        throw new IllegalArgumentException("Left and top must be nonnegative");
                    }
                    if (multiple < 1) {
                        throw new IllegalArgumentException("Height and width must be at least 1");
                    }
                    int regionRight = outputX + multiple;
                    int regionBottom = outputY + multiple;
                    if (regionBottom > output.b || regionRight > output.a) {
                        throw new IllegalArgumentException("The region must fit inside the matrix");
                    }
                    for (int pixelY = outputY; pixelY < regionBottom; pixelY++) {
                        int rowOffset = output.c * pixelY;
                        for (int pixelX = outputX; pixelX < regionRight; pixelX++) {
                            // Each output row begins at int word output.c * pixelY, and pixel x
                            // lives in bit (x & 31) of word x / 32 of that row. Example: pixelX 40
                            // sets bit 8 of the row's second word.
                            int offset = pixelX / 32 + rowOffset;
                            output.d[offset] |= 1 << (pixelX & 0x1f);
                        }
                    }
                }
                inputX++;
                outputX += multiple;
            }
            inputY++;
            outputY += multiple;
        }
        return output;
    }

    /**
     * Requires an "app" object in the push; getJSONObject throws JSONException otherwise. The
     * sender falls back to "手机" (phone) only when "from" is absent, so a "from" without a name
     * yields an empty sender. The title wraps the sender as 来自「…」的推送 ("push from …"), and the push
     * id travels on the DownloadTask. Nothing is displayed directly; a single task is queued on
     * the activity, immediately or not according to the flag.
     */
    public static void showPushNotification(MainActivity activity, JSONObject push, boolean immediately) throws JSONException {
        JSONObject appJson = push.getJSONObject("app");
        AppInfo parseAppInfo = AppUtils.parseAppInfo(appJson);
        JSONObject optJSONObject = push.optJSONObject("from");
        String senderName = optJSONObject != null ? optJSONObject.optString("name") : null;
        if (senderName == null) {
            senderName = "手机";
        }
        String title = LayoutUtils.concat3("来自「", senderName, "」的推送");
        String pushId = push.optString("id");
        AppInfo appInfo = parseAppInfo;
        activity.queueInstall(AppUtils.singletonListOf(new DownloadTask(appInfo, null, appInfo.name, title, pushId, null, 32)), immediately);
    }

    /**
     * Every field has a default, so missing keys never throw: strings become "", numbers 0, minSdk
     * 1, and lists go through toStringList. Only a wrong type that org.json cannot coerce falls
     * back to those defaults.
     */
    public static AppInfo parseAppInfo(JSONObject o) {
        String source;
        String id = o.optString("id");
        String pkg = o.optString("pkg");
        String name = o.optString("name");
        String versionName = o.optString("versionName");
        long versionCode = o.optLong("versionCode");
        long size = o.optLong("size");
        String sha256 = o.optString("sha256");
        int minSdk = o.optInt("minSdk", 1);
        List abis = AppUtils.toStringList(o.optJSONArray("abis"));
        String category = o.optString("category");
        String desc = o.optString("desc");
        String code = o.optString("code");
        // code is null when empty or explicitly JSON null. The isNull check is needed because
        // optString renders a JSON null as text rather than an empty string.
        if (code.length() == 0) {
            code = null;
        }
        if (o.isNull("code")) {
            code = null;
        }
        boolean reviewed = o.optBoolean("reviewed");
        boolean temp = o.optBoolean("temp");
        String icon = o.optString("icon");
        // icon follows the same null-or-empty rule as code, so AppInfo gets either a non-empty
        // string or null.
        if (o.isNull("icon")) {
            icon = null;
        } else {
            if (icon.length() <= 0) {
                icon = null;
            }
        }
        String download = o.optString("download");
        List tokens = AppUtils.toStringList(o.optJSONArray("tokens"));
        int matched = o.optInt("matched");
        List perms = AppUtils.toStringList(o.optJSONArray("perms"));
        String sourceText = o.optString("source");
        // An empty or missing source means "library".
        if (!(sourceText.length() == 0)) {
            source = sourceText;
        } else {
            source = "library";
        }
        String vendor = o.optString("vendor");
        String signer = o.optString("signer");
        // A JSON null signer becomes "" through the two steps below, so AppInfo never receives a
        // null signer.
        if (o.isNull("signer")) {
            signer = null;
        }
        if (signer == null) {
            signer = "";
        }
        String colorText = o.optString("color");
        // Only text that passes z.l_2.T with "#" is parsed; anything else leaves color null.
        if (!z.l_2.T(colorText, "#")) {
            colorText = null;
        }
        Integer color;
        if (colorText != null) {
            Object parsed;
            // Color.parseColor throws IllegalArgumentException on malformed text. The failure is
            // wrapped in m.d_2 and turned into a null color instead of aborting the parse.
            // Example: "#FF0000" gives 0xFFFF0000 and "#XYZ" gives null.
            try {
                parsed = Color.parseColor(colorText);
            } catch (Throwable th) {
                parsed = new m.d_2(th);
            }
            color = (Integer) (parsed instanceof m.d_2 ? null : parsed);
        } else {
            color = null;
        }
        int installs = o.optInt("installs");
        String markText = o.optString("mark");
        String mark = null;
        // A JSON null mark becomes "", matching signer, so mark is never null.
        if (!o.isNull("mark")) {
            mark = markText;
        }
        if (mark == null) {
            mark = "";
        }
        return new AppInfo(id, pkg, name, versionName, versionCode, size, sha256, minSdk, abis, category, desc, code, reviewed, temp, icon, download, tokens, matched, perms, source, vendor, signer, color, installs, mark);
    }

    /**
     * Mirrors verticalLayout: orientation 0 is horizontal, and the divider is the gap in pixels
     * wide and 0 high.
     */
    public static final LinearLayout horizontalLayout(Context context, Number gap, int gravity) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(gravity);
        if (gap.floatValue() > 0.0f) {
            linearLayout.setShowDividers(2);
            linearLayout.setDividerDrawable(new PlaceholderDrawable(AppUtils.dpToPx(gap), 0));
        }
        return linearLayout;
    }

    /**
     * Bit value 1 of the mask forces the gap to 0. Gravity is always CENTER_VERTICAL (16).
     */
    public static LinearLayout horizontalLayoutAuto(Context context, Integer gap, int defaultsMask) {
        return AppUtils.horizontalLayout(context, (defaultsMask & 1) != 0 ? Integer.valueOf(0) : gap, 16);
    }

    /**
     * Each m.c_2 supplies a label in field a and a value in field b, both cast to String, so any
     * other type throws ClassCastException. Mask 2 keeps the given gaps: 44 dp between rows in a
     * horizontal outer layout, and 10 dp between label and value.
     */
    public static final LinearLayout buildInfoRows(MainActivity activity, m.c_2... rows) {
        LinearLayout rowsLayout = horizontalLayoutAuto(activity, 44, 2);
        for (m.c_2 row : rows) {
            String label = (String) row.a;
            String value = (String) row.b;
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
                // The intent pairs a file Uri with the package-archive MIME type. 268435456 is
                // FLAG_ACTIVITY_NEW_TASK, needed because an application context starts it rather
                // than an activity.
                Intent addFlags = new Intent("android.intent.action.VIEW").setDataAndType(Uri.fromFile(installFile), "application/vnd.android.package-archive").addFlags(268435456);
                app.startActivity(addFlags);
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
                View childAt = viewGroup.getChildAt(index);
                AppUtils.toggleTextTint(childAt, inverted);
            }
        }
    }

    /**
     * size is in dp, converted to a float pixel value and set with unit 0 (COMPLEX_UNIT_PX). The
     * typeface is picked by weight.ordinal(); a null weight throws NullPointerException and an
     * ordinal beyond 4 throws m.b_2. The result is always one line with an end ellipsis and no
     * font padding, and letter spacing applies only when SdkVersion.supportsLollipop.
     */
    public static final TextView createStyledText(Context context, CharSequence text, Integer size, int color, FontWeight weight, float letterSpacing) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(0, Theme.dpToFloatPx(size));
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
                throw new m.b_2();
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
        Intent leanbackLaunchIntentForPackage = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leanbackLaunchIntentForPackage = packageManager.getLeanbackLaunchIntentForPackage(pkg);
        }
        Intent launchIntentForPackage = leanbackLaunchIntentForPackage == null ? packageManager.getLaunchIntentForPackage(pkg) : leanbackLaunchIntentForPackage;
        if (launchIntentForPackage == null) {
            activity.showMessage(name.concat(" 没有可以打开的界面"), 2800L);
            return;
        }
        try {
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, so the launched app gets its own task rather
            // than joining this activity's.
            activity.startActivity(launchIntentForPackage.addFlags(268435456));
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
     * The background is tileSpec.primaryProvider.provide() cast to Drawable, so the provider must
     * return one. A non-null borderColor recolors every TextView in the subtree while keeping each
     * one's alpha. Focus changes go to a FocusScaleListener, and the tile's scale is stored under
     * tag_scale.
     */
    public static final void applyFocusStyle(View view, TileSpec tileSpec) {
        view.setFocusable(true);
        view.setClickable(true);
        view.setBackground((Drawable) tileSpec.primaryProvider.provide());
        Number borderColor = tileSpec.borderColor;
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
