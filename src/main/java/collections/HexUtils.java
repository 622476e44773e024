/*
 * Joins the bytes of an array, each formatted by the given transform, with no separator.
 */
package collections;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class HexUtils {
    private HexUtils() {
    }

    public static String formatHex(byte[] bytes, Function1 transform) {
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", transform);
    }
}
