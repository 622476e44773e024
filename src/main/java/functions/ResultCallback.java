/*
 * A one-argument callback: receives a result (a Result box on the dispatcher path, a raw value
 * elsewhere). It is also a Kotlin Function1, so the same objects serve as stdlib transforms.
 */
package functions;

import kotlin.jvm.functions.Function1;

public interface ResultCallback<T> extends Function1<T, Object> {
    Object invoke(T value);
}
