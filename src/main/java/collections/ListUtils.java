/*
 * List helpers under the names the app calls, delegating to Kotlin's CollectionsKt.
 */
package collections;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class ListUtils {
    private ListUtils() {
    }

    public static List take(Iterable items, int n) {
        return CollectionsKt.take(items, n);
    }

    public static List chunked(Iterable items, int size) {
        return CollectionsKt.chunked(items, size);
    }

    public static Object first(List items) {
        return CollectionsKt.first(items);
    }

    public static Object last(List items) {
        return CollectionsKt.last(items);
    }

    public static <T> T firstOrNull(List<T> items) {
        return CollectionsKt.firstOrNull(items);
    }

    public static <T> T lastOrNull(List<T> items) {
        return CollectionsKt.lastOrNull(items);
    }

    public static List plus(Collection items, Iterable more) {
        return CollectionsKt.plus(items, more);
    }

    public static List toList(Iterable items) {
        return CollectionsKt.toList(items);
    }

    public static Set toSet(Iterable items) {
        return CollectionsKt.toSet(items);
    }

    public static List reversedCopy(Iterable items) {
        return CollectionsKt.reversed(items);
    }

    public static String joinToString(Iterable items, CharSequence separator, Function1 transform) {
        return CollectionsKt.joinToString(items, separator, "", "", -1, "...", transform);
    }

    public static String join(List items) {
        return CollectionsKt.joinToString(items, ", ", "", "", -1, "...", null);
    }
}
