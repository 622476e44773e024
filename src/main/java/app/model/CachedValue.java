/*
 * A value computed once, on the first get(), by its initializer. Worker threads reach it too, so
 * get() is synchronized.
 */
package app.model;

import functions.Action;

public final class CachedValue {
    private Action initializer;
    private Object value;

    public CachedValue(Action initializer) {
        this.initializer = initializer;
    }

    public synchronized Object get() {
        if (initializer != null) {
            value = initializer.call();
            initializer = null;
        }
        return value;
    }
}
