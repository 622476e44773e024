/*
 * An immutable pair of two values.
 */
package app.model;

public final class AppListItem {
    public final Object first;
    public final Object second;

    public AppListItem(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
