/*
 * The box a background task's outcome reaches its callback in: value is either the task's return
 * value or a kotlin.Result.Failure. It stands for kotlin.Result, whose box and accessors Java can't
 * call.
 */
package base;

import kotlin.Result.Failure;

public final class Result {
    public final Object value;

    public Result(Object value) {
        this.value = value;
    }

    // Takes the raw payload, not the box: the Throwable of a Failure, else null.
    public static Throwable exceptionOrNull(Object value) {
        return value instanceof Failure ? ((Failure) value).exception : null;
    }
}
