/*
 * List builders and the index-overflow error, delegating to Kotlin's collections.
 */
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListUtils2 {
    private ListUtils2() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return CollectionsKt.listOf(items);
    }

    @SafeVarargs
    public static <T> List<T> listOfNotNull(T... items) {
        return CollectionsKt.listOfNotNull(items);
    }

    public static void throwIndexOverflow() {
        CollectionsKt.throwIndexOverflow();
    }
}
