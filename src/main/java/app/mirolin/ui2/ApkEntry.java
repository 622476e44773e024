/*
 * An immutable record for one .apk archive found by the scan: its file, label, package and version
 * names, whether the package is installed, whether it came from a /storage root, and its icon.
 * Equality and hashing cover all seven fields.
 */
package app.mirolin.ui2;

import android.graphics.drawable.Drawable;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class ApkEntry {

    public final File file;
    public final String label;
    public final String packageName;
    public final String versionName;
    public final boolean installed;
    public final boolean fromUsb;
    public final Drawable icon;

    public ApkEntry(File file, String label, String packageName, String versionName, boolean installed, boolean fromUsb, Drawable icon) {
        this.file = file;
        this.label = label;
        this.packageName = packageName;
        this.versionName = versionName;
        this.installed = installed;
        this.fromUsb = fromUsb;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ApkEntry)) return false;
        ApkEntry apkEntry = (ApkEntry) other;
        // The icon takes part, so entries for the same file are equal only if Intrinsics.areEqual also holds
        // for their Drawable objects.
        return Intrinsics.areEqual(this.file, apkEntry.file) && Intrinsics.areEqual(this.label, apkEntry.label) && Intrinsics.areEqual(this.packageName, apkEntry.packageName) && Intrinsics.areEqual(this.versionName, apkEntry.versionName) && this.installed == apkEntry.installed && this.fromUsb == apkEntry.fromUsb && Intrinsics.areEqual(this.icon, apkEntry.icon);
    }

    @Override
    public final int hashCode() {
        // The fields are combined with the usual multiply-by-31 scheme, and booleans use 1231 and
        // 1237 as Boolean.hashCode does. Every object field is dereferenced, so all must be
        // non-null.
        return this.icon.hashCode() + ((((this.versionName.hashCode() + ((this.packageName.hashCode() + ((this.label.hashCode() + (this.file.hashCode() * 31)) * 31)) * 31)) * 31 + (this.installed ? 1231 : 1237)) * 31 + (this.fromUsb ? 1231 : 1237)) * 31);
    }

    @Override
    public final String toString() {
        return "Apk(file=" + this.file + ", label=" + this.label + ", pkg=" + this.packageName + ", version=" + this.versionName + ", installed=" + this.installed + ", fromUsb=" + this.fromUsb + ", icon=" + this.icon + ")";
    }
}
