/*
 * IOException that carries a numeric code alongside its message, and the message must not be null.
 */
package app.network;

import runtime.Checks;

import java.io.IOException;

public final class ApiException extends IOException {
    public final int code;

    public ApiException(String message, int code) {
        super(message);
        Checks.checkNotNullParameter(message, "message");
        this.code = code;
    }
}
