/*
 * The common base type of the collections the app builds itself.
 */
package collections;

import java.util.AbstractCollection;

public abstract class BaseCollection<E> extends AbstractCollection<E> {
}
