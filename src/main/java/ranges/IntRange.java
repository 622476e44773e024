/*
 * The ints from first to last inclusive, step 1; empty when last < first.
 */
package ranges;

import java.util.Iterator;

public final class IntRange extends Progression implements Iterable<Integer> {
    public static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int first, int last) {
        super(first, last, 1);
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntIterator(first, last);
    }
}
