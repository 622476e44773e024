/*
 * Function object whose behaviour is chosen by kind. Kinds 0, 1 and 6 format a Byte as two
 * lowercase hex digits. Kinds 3 and 4 report whether a DownloadTask is finished. Kind 7 joins the
 * pair's a and its b, after passing b through z.l_2.S with "|" and then ":". Kinds 2 and 5 return
 * kotlin.Unit.INSTANCE.
 */
package app.adb;

import kotlin.jvm.functions.Function1;

public final class ResultMapper implements Function1 {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object x) {
        switch (kind) {
        case 0:
            byte b = (Byte) x;
            // For example, 10 gives "0a", and a negative byte such as -1 gives "ff".
            return String.format("%02x", new Object[]{Byte.valueOf(b)});
        case 1:
            byte b2 = (Byte) x;
            return String.format("%02x", new Object[]{Byte.valueOf(b2)});
        case 2:
            return kotlin.Unit.INSTANCE;
        case 3:
            return Boolean.valueOf(((DownloadTask) x).isFinished());
        case 4:
            return Boolean.valueOf(((DownloadTask) x).isFinished());
        case 5:
            return kotlin.Unit.INSTANCE;
        case 6:
            byte b3 = (Byte) x;
            return String.format("%02x", new Object[]{Byte.valueOf(b3)});
        case 7:
            app.model.AppListItem pair = (app.model.AppListItem) x;
            String second = kotlin.text.StringsKt.replace(kotlin.text.StringsKt.replace((String) pair.second, "|", "", false), ":", "", false);
            return pair.first + ":" + second;
        default:
            ((Boolean) x).booleanValue();
            return kotlin.Unit.INSTANCE;
        }
    }
}
