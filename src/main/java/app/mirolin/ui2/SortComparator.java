/*
 * A comparator whose kind picks the key: label, size or install time for LocalApp, and fromUsb for
 * ApkEntry.
 */
package app.mirolin.ui2;

import java.util.Comparator;

import app.mirolin.ui.AppUtils;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        // Any kind other than 0 to 2 casts to ApkEntry; AppScanTask uses 3.
        switch (this.kind) {
            case 0:
                return AppUtils.compareNullable(((LocalApp) left).label, ((LocalApp) right).label);
            case 1:
                // Swapping left and right reverses the order compareNullable gives, and kinds 1, 2
                // and the default all do this.
                return AppUtils.compareNullable(((LocalApp) right).size, ((LocalApp) left).size);
            case 2:
                return AppUtils.compareNullable(((LocalApp) right).installedAt, ((LocalApp) left).installedAt);
            default:
                return AppUtils.compareNullable(((ApkEntry) right).fromUsb, ((ApkEntry) left).fromUsb);
        }
    }
}
