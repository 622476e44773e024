/*
 * A two-argument callback, in the erased shape its implementer declares.
 */
package functions;

import java.io.Serializable;

public interface BiFunction {
    Object invoke(Object a, Serializable b);
}
