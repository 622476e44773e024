/*
 * In-place list operations: a stable sort by a key, and removal by a predicate.
 */
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

public final class CollectionOps {
    private CollectionOps() {
    }

    public static void sortWith(List items, Function1 key) {
        CollectionsKt.sortWith(items, ComparisonsKt.compareBy(key));
    }

    public static boolean removeAll(List items, Function1 predicate) {
        return CollectionsKt.removeAll(items, predicate);
    }
}
