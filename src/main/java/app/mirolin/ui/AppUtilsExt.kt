/*
 * Kotlin call shapes (extensions and default arguments) of the AppUtils layout and parsing
 * helpers, for the Kotlin files that import them. Each one forwards to the Java helper.
 */
package app.mirolin.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.network.AppInfo
import org.json.JSONArray
import org.json.JSONObject
import ui.FontWeight
import ui.TileSpec

/**
 * Lets Kotlin write 24.dpToPx(); the receiver is the dp count handed to AppUtils.dpToPx.
 */
fun Int.dpToPx(): Int = AppUtils.dpToPx(this)

fun View.applyFocusStyle(spec: TileSpec) = AppUtils.applyFocusStyle(this, spec)

/**
 * Arguments pass through in the same order, bottomDp first and the layout second, so callers must
 * keep that order.
 */
fun applyPadding(bottomDp: Int, layout: LinearLayout, left: Int, top: Int, right: Int) =
    LayoutUtils.setPaddingScaled(bottomDp, layout, left, top, right)

/**
 * The Java helper's last argument is fixed at 0 here, while MainActivity passes 16; weight
 * defaults to FontWeight.REG.
 */
fun createText(context: Context, text: CharSequence, size: Int, color: Int, weight: FontWeight = FontWeight.REG): TextView =
    AppUtils.createText(context, text, size, color, weight, 0)

fun createStyledText(context: Context, text: CharSequence, size: Int, color: Int, weight: FontWeight, letterSpacing: Float = 0f): TextView =
    AppUtils.createStyledText(context, text, size, color, weight, letterSpacing)

fun ImageView.enableOutlineClip() = AppUtils.enableOutlineClip(this)

fun formatSize(bytes: Long): String = AppUtils.formatSize(bytes)

fun horizontalLayoutAuto(context: Context, gap: Int, defaultsMask: Int): LinearLayout =
    AppUtils.horizontalLayoutAuto(context, gap, defaultsMask)

fun verticalLayoutAuto(context: Context, gap: Int, defaultsMask: Int): LinearLayout =
    AppUtils.verticalLayoutAuto(context, gap, defaultsMask)

fun verticalLayout(context: Context, gap: Int, gravity: Int): LinearLayout =
    AppUtils.verticalLayout(context, gap, gravity)

/**
 * With no arguments both sides are WRAP_CONTENT; the helper's third argument is fixed at 0,
 * whereas MainActivity's calls pass 1.
 */
fun linearParams(width: Int = ViewGroup.LayoutParams.WRAP_CONTENT, height: Int = ViewGroup.LayoutParams.WRAP_CONTENT): LinearLayout.LayoutParams =
    AppUtils.linearParams(width, height, 0)

fun JSONObject.parseAppInfo(): AppInfo = AppUtils.parseAppInfo(this)

/**
 * The receiver may be null; it is forwarded as is, so the null case is whatever
 * AppUtils.parseAppList does.
 */
fun JSONArray?.parseAppList(): List<AppInfo> = AppUtils.parseAppList(this)

/**
 * The cast checks no elements, because generics are erased; a wrong element type fails only where
 * it is read.
 */
@Suppress("UNCHECKED_CAST")
fun JSONArray?.toJsonObjectList(): List<JSONObject> = AppUtils.toJsonObjectList(this) as List<JSONObject>
