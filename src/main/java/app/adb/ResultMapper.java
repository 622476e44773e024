/*
 * Function object whose behaviour is chosen by kind. Kinds 0, 1 and 6 format a Byte as two
 * lowercase hex digits. Kinds 3 and 4 report whether a DownloadTask is finished. Kind 7 joins the
 * pair's first and its second, after removing every "|" and then every ":" from the second. Kinds
 * 2 and 5 return kotlin.Unit.INSTANCE.
 */
package app.adb;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public final class ResultMapper implements Function1 {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object item) {
        switch (kind) {
        case 0:
            byte certByte = (Byte) item;
            // For example, 10 gives "0a", and a negative byte such as -1 gives "ff".
            return String.format("%02x", new Object[]{Byte.valueOf(certByte)});
        case 1:
            byte hashByte = (Byte) item;
            return String.format("%02x", new Object[]{Byte.valueOf(hashByte)});
        case 2:
            return kotlin.Unit.INSTANCE;
        case 3:
            return Boolean.valueOf(((DownloadTask) item).isFinished());
        case 4:
            return Boolean.valueOf(((DownloadTask) item).isFinished());
        case 5:
            return kotlin.Unit.INSTANCE;
        case 6:
            byte value = (Byte) item;
            return String.format("%02x", new Object[]{Byte.valueOf(value)});
        case 7:
            Pair pair = (Pair) item;
            String second = kotlin.text.StringsKt.replace(kotlin.text.StringsKt.replace((String) pair.getSecond(), "|", "", false), ":", "", false);
            return pair.getFirst() + ":" + second;
        default:
            ((Boolean) item).booleanValue();
            return kotlin.Unit.INSTANCE;
        }
    }
}
