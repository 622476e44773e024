/*
 * Acts as a two-argument callback selected by kind. Kind 0 reports the outcome of an authorization
 * request on the SettingsScreen held in target. Any other kind searches text for the nearest
 * delimiter from the list of Strings held in target. The search returns a Pair of (start
 * index, delimiter length), or null when no delimiter occurs at or after startIndex. With one
 * delimiter it uses a single indexOf; with several it scans position by position and tries the
 * delimiters in list order at each.
 */
package app.mirolin.ui2;

import app.mirolin.MainActivity;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class ResultMapper implements Function2 {
    /**
     * Decides both the branch and what target must be: a SettingsScreen for 0, a List of Strings
     * otherwise.
     */
    public final int kind;
    public final Object target;

    public ResultMapper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final Object invoke(Object first, Object second) {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                boolean granted = (Boolean) first;
                String summary = (String) second;
                MainActivity mainActivity = ((SettingsScreen) target).activity;
                // A granted result always wins. Otherwise the summary text is shown, or a fixed
                // fallback when the summary is null.
                String msg = granted ? "授权完成，以后安装与卸载都无需再确认" : summary == null ? "未获得授权" : summary;
                mainActivity.showMessage(msg, 2800L);
                return Unit.INSTANCE;
            default:
                // Finds the first delimiter at or after startIndex; yields (index, delimiter length) or null
                CharSequence text = (CharSequence) first;
                int startIndex = (Integer) second;
                Intrinsics.checkNotNullParameter(text, "text");
                List delimiters = (List) target;
                Pair result = null;
                Pair found = null;
                if (delimiters.size() == 1) {
                    int size = delimiters.size();
                    if (size == 0) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    if (size != 1) {
                        throw new IllegalArgumentException("List has more than one element.");
                    }
                    String delimiter = (String) delimiters.get(0);
                    // A negative index means no match, which leaves found null and makes the
                    // method return null.
                    int index = StringsKt.indexOf(text, delimiter, startIndex, false);
                    if (index >= 0) {
                        found = new Pair(index, delimiter);
                    }
                } else {
                    // A negative startIndex is clamped to 0. The range ends at the text length, so
                    // its last position equals length().
                    IntProgression indices = new IntRange(startIndex = startIndex < 0 ? 0 : startIndex, text.length());
                    boolean isString = text instanceof String;
                    int step = indices.getStep();
                    int last = indices.getLast();
                    // The scan runs only when the range is non-empty. For example, startIndex 10
                    // on a five-character text skips it and returns null.
                    if ((step > 0 && startIndex <= last) || (step < 0 && last <= startIndex)) {
                        while (true) {
                            // The delimiters are tried in list order at each position, so the
                            // earlier entry wins a tie. For ["ab", "a"] on "abc", position 0 gives
                            // length 2; for ["a", "ab"] it gives length 1.
                            Iterator it = delimiters.iterator();
                            Object match;
                            while (true) {
                                if (!it.hasNext()) {
                                    match = null;
                                    break;
                                }
                                Object next = it.next();
                                String candidate = (String) next;
                                // A String uses StringsKt.regionMatches and any other
                                // CharSequence uses the CharSequence version, each comparing the
                                // whole candidate.
                                if (isString) {
                                    if (StringsKt.regionMatches(candidate, 0, (String) text, startIndex, candidate.length(), false)) {
                                        match = next;
                                        break;
                                    }
                                } else {
                                    if (StringsKt.regionMatches(candidate, 0, text, startIndex, candidate.length(), false)) {
                                        match = next;
                                        break;
                                    }
                                }
                            }
                            String matched = (String) match;
                            if (matched != null) {
                                found = new Pair(startIndex, matched);
                                break;
                            }
                            // Stops after trying the last position, so startIndex never steps past
                            // the range.
                            if (startIndex == last) {
                                break;
                            }
                            startIndex += step;
                        }
                    }
                }
                if (found != null) {
                    // The delimiter is replaced by its length, so "," found at 3 yields (3, 1).
                    Integer length = ((String) found.getSecond()).length();
                    result = new Pair(found.getFirst(), length);
                }
                return result;
        }
    }
}
