/*
 * Immutable catalogue record for one app, holding its identity, version, download, compatibility
 * and display data. Other code reads the fields directly: the icon loader uses pkg, id, icon,
 * color, mark and name, and the package checks use minSdk, abis, pkg and versionCode. Equality and
 * hashing cover every field, so two records differ if any single value differs, including counts
 * such as installs.
 */
package app.network;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AppInfo {
    /**
     * Declared as Object but always set from a List; incompatibilityReason casts it to a
     * Collection and treats an empty one as no ABI restriction.
     */
    public final Object abis;
    public final String category;

    public final String code;
    public final String desc;
    public final String download;
    public final String icon;
    public final String id;
    public final Integer color;
    public final int installs;
    /**
     * Short label that replaces name as the placeholder icon text when color is set and the label
     * is non-empty.
     */
    public final String mark;
    public final int matched;
    public final int minSdk;
    public final String name;
    public final String pkg;
    public final Object perms;
    public final boolean reviewed;
    public final String sha256;

    public final String signer;

    public final Object tokens;
    public final boolean temp;
    public final long size;
    public final String source;
    public final String vendor;
    public final String versionName;
    public final long versionCode;

    /**
     * Stores every argument as given, with no checks. Both equals and hashCode dereference every
     * field except code, icon and color, so those three are the only fields that may be null.
     */
    public AppInfo(String id, String pkg, String name, String versionName, long versionCode, long size, String sha256, int minSdk, List abis, String category, String desc, String code, boolean reviewed, boolean temp, String icon, String download, List tokens, int matched, List perms, String source, String vendor, String signer, Integer color, int installs, String mark) {
        this.id = id;
        this.pkg = pkg;
        this.name = name;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.size = size;
        this.sha256 = sha256;
        this.minSdk = minSdk;
        this.abis = abis;
        this.category = category;
        this.desc = desc;
        this.code = code;
        this.reviewed = reviewed;
        this.temp = temp;
        this.icon = icon;
        this.download = download;
        this.tokens = tokens;
        this.matched = matched;
        this.perms = perms;
        this.source = source;
        this.vendor = vendor;
        this.signer = signer;
        this.color = color;
        this.installs = installs;
        this.mark = mark;
    }

    /**
     * True only when source is exactly the string "official"; a null source gives false through
     * the null-tolerant comparison.
     */
    public final boolean isOfficial() {
        return Intrinsics.areEqual(this.source, "official");
    }

    /**
     * Names the channel the app comes from. An official source shows the vendor name, or a generic
     * developer label when vendor is empty, followed by an official-channel suffix; any other
     * source gets the app library label.
     */
    public final String displayName() {
        if (isOfficial()) {
            return (this.vendor.length() != 0 ? this.vendor : "开发者") + "官方渠道";
        }
        return "MiroLin 应用库";
    }

    @Override
    public final boolean equals(Object obj) {
        // The same instance returns true at once; any other object must be an AppInfo whose 25
        // fields all match, compared in the order listed.
        if (this != obj) {
            if (obj instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) obj;
                String otherId = appInfo.id;
                // The nullable fields code, icon and color use the null-tolerant comparison; the
                // list fields abis, tokens and perms compare through their own equals.
                if (this.id.equals(otherId) && this.pkg.equals(appInfo.pkg) && this.name.equals(appInfo.name) && this.versionName.equals(appInfo.versionName) && this.versionCode == appInfo.versionCode && this.size == appInfo.size && this.sha256.equals(appInfo.sha256) && this.minSdk == appInfo.minSdk && this.abis.equals(appInfo.abis) && this.category.equals(appInfo.category) && this.desc.equals(appInfo.desc) && Intrinsics.areEqual(this.code, appInfo.code) && this.reviewed == appInfo.reviewed && this.temp == appInfo.temp && Intrinsics.areEqual(this.icon, appInfo.icon) && this.download.equals(appInfo.download) && this.tokens.equals(appInfo.tokens) && this.matched == appInfo.matched && this.perms.equals(appInfo.perms) && this.source.equals(appInfo.source) && this.vendor.equals(appInfo.vendor) && this.signer.equals(appInfo.signer) && Intrinsics.areEqual(this.color, appInfo.color) && this.installs == appInfo.installs && this.mark.equals(appInfo.mark)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order as equals, multiplying the running value by 31 before
        // adding each field's hash, so equal records always hash alike.
        int afterId = this.id.hashCode() * 31;
        int afterPkg = (this.pkg.hashCode() + afterId) * 31;
        int afterName = (this.name.hashCode() + afterPkg) * 31;
        int afterVersionName = (this.versionName.hashCode() + afterName) * 31;
        long versionCode = this.versionCode;
        long size = this.size;
        // Each long is folded to an int by XOR of its two halves: versionCode 0x100000002 gives 2
        // ^ 1 = 3 as its contribution.
        int afterMinSdk = ((this.sha256.hashCode() + ((afterVersionName + (int) (versionCode ^ (versionCode >>> 32))) * 31 + (int) (size ^ (size >>> 32))) * 31) * 31 + this.minSdk) * 31;
        int afterAbis = (this.abis.hashCode() + afterMinSdk) * 31;
        int afterCategory = (this.category.hashCode() + afterAbis) * 31;
        int afterDesc = (this.desc.hashCode() + afterCategory) * 31;
        String code = this.code;
        // A null code adds 0, and booleans add 1231 for true and 1237 for false, the same values
        // as Boolean.hashCode.
        int afterTemp = (((afterDesc + (code == null ? 0 : code.hashCode())) * 31 + (this.reviewed ? 1231 : 1237)) * 31 + (this.temp ? 1231 : 1237)) * 31;
        String icon = this.icon;
        int afterIcon = (afterTemp + (icon == null ? 0 : icon.hashCode())) * 31;
        int afterDownload = (this.download.hashCode() + afterIcon) * 31;
        int afterMatched = ((this.tokens.hashCode() + afterDownload) * 31 + this.matched) * 31;
        int afterPerms = (this.perms.hashCode() + afterMatched) * 31;
        int afterSource = (this.source.hashCode() + afterPerms) * 31;
        int afterVendor = (this.vendor.hashCode() + afterSource) * 31;
        int afterSigner = (this.signer.hashCode() + afterVendor) * 31;
        Integer color = this.color;
        int afterInstalls = ((afterSigner + (color != null ? color.hashCode() : 0)) * 31 + this.installs) * 31;
        return this.mark.hashCode() + afterInstalls;
    }

    @Override
    public final String toString() {
        return "AppInfo(id=" + this.id + ", pkg=" + this.pkg + ", name=" + this.name + ", versionName=" + this.versionName + ", versionCode=" + this.versionCode + ", size=" + this.size + ", sha256=" + this.sha256 + ", minSdk=" + this.minSdk + ", abis=" + this.abis + ", category=" + this.category + ", desc=" + this.desc + ", code=" + this.code + ", reviewed=" + this.reviewed + ", temp=" + this.temp + ", icon=" + this.icon + ", download=" + this.download + ", tokens=" + this.tokens + ", matched=" + this.matched + ", perms=" + this.perms + ", source=" + this.source + ", vendor=" + this.vendor + ", signer=" + this.signer + ", color=" + this.color + ", installs=" + this.installs + ", mark=" + this.mark + ')';
    }
}
