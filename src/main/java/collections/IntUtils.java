/*
 * The size of an Iterable when it is a Collection, else a default capacity.
 */
package collections;

import kotlin.collections.CollectionsKt;

public final class IntUtils {
    private IntUtils() {
    }

    public static int sizeOrDefault(Iterable items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
