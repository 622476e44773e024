/*
 * IOException that carries a numeric code alongside its message, and the message must not be null.
 */
package app.network;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

public final class ApiException extends IOException {
    public final int code;

    public ApiException(String message, int code) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
        this.code = code;
    }
}
