/*
 * Records once, at class load, whether the device runs API 21 or newer.
 */
package ui;

import android.os.Build;

public abstract class SdkVersion {
    public static final boolean supportsLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
}
