/*
 * A comparator whose kind picks the key: label, size or install time for LocalApp, and fromUsb for
 * ApkEntry.
 */
package app.mirolin.ui2;

import java.util.Comparator;

import app.mirolin.ui.AppUtils;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Any kind other than 0 to 2 casts to ApkEntry; AppScanTask uses 3.
        switch (this.kind) {
            case 0:
                return AppUtils.compareNullable(((LocalApp) obj).label, ((LocalApp) obj2).label);
            case 1:
                // Swapping obj and obj2 reverses the order compareNullable gives, and kinds 1, 2
                // and the default all do this.
                return AppUtils.compareNullable(((LocalApp) obj2).size, ((LocalApp) obj).size);
            case 2:
                return AppUtils.compareNullable(((LocalApp) obj2).installedAt, ((LocalApp) obj).installedAt);
            default:
                return AppUtils.compareNullable(((ApkEntry) obj2).fromUsb, ((ApkEntry) obj).fromUsb);
        }
    }
}
