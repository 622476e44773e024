/*
 * A mutable long shared between a task and the callbacks it hands out.
 */
package lang;

public final class LongRef {
    public long a;
}
