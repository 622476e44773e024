/*
 * Kotlin extension shapes of two app.network helpers, for the Kotlin files that import them.
 */
package app.network

import android.widget.TextView

fun TextView.enableTabularNumbers() = ViewStyles.enableTabularNumbers(this)

fun AppInfo.versionState(): UpdateState = PackageUtils.versionState(this)
