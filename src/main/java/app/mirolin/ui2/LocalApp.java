/*
 * An immutable record for one launchable installed app: package name, label, version name, APK
 * size, source APK path, last update time, and whether it is a system app without user updates.
 * Equality and hashing cover all fields.
 */
package app.mirolin.ui2;

import kotlin.jvm.internal.Intrinsics;

public final class LocalApp {
    public final String packageName;
    public final String label;
    public final String version;
    /**
     * size comes from PackageUtils.apkSize, and installedAt is PackageInfo.lastUpdateTime in
     * milliseconds, not the first install time.
     */
    public final long size;
    public final String sourceApk;
    public final long installedAt;
    public final boolean system;

    public LocalApp(String packageName, String label, String version, long size, String sourceApk, long installedAt, boolean system) {
        this.packageName = packageName;
        this.label = label;
        this.version = version;
        this.size = size;
        this.sourceApk = sourceApk;
        this.installedAt = installedAt;
        this.system = system;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LocalApp)) return false;
        LocalApp local = (LocalApp) other;
        return Intrinsics.areEqual(this.packageName, local.packageName) &&
                Intrinsics.areEqual(this.label, local.label) &&
                Intrinsics.areEqual(this.version, local.version) &&
                this.size == local.size &&
                Intrinsics.areEqual(this.sourceApk, local.sourceApk) &&
                this.installedAt == local.installedAt &&
                this.system == local.system;
    }

    @Override
    public final int hashCode() {
        // Every String field is dereferenced, so hashCode requires all of them to be non-null.
        int result = this.packageName.hashCode();
        result = 31 * result + this.label.hashCode();
        result = 31 * result + this.version.hashCode();
        // Long fields are folded as value ^ (value >>> 32), which gives the same result as
        // Long.hashCode. For example, 4294967297 (2^32 + 1) folds to 1 ^ 1 = 0.
        result = 31 * result + (int) (this.size ^ (this.size >>> 32));
        result = 31 * result + this.sourceApk.hashCode();
        result = 31 * result + (int) (this.installedAt ^ (this.installedAt >>> 32));
        result = 31 * result + (this.system ? 1231 : 1237);
        return result;
    }

    @Override
    public final String toString() {
        return "Local(pkg=" + this.packageName + ", label=" + this.label +
                ", version=" + this.version + ", size=" + this.size +
                ", sourceApk=" + this.sourceApk + ", installedAt=" + this.installedAt +
                ", system=" + this.system + ")";
    }
}
