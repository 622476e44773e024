/*
 * Registers this TV with the backend. It builds a JSON body from the stored TV id and name, the
 * device model and the refresh flag, posts it to the register endpoint and returns whatever the
 * post call returns. Any exception escapes unwrapped through rethrow.
 */
package app.mirolin.ui;

import android.os.Build;

import app.network.ApiClient;
import app.network.Prefs;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class DeviceRegisterCall implements Function0 {
    public final boolean refresh;

    public DeviceRegisterCall(boolean refresh) {
        this.refresh = refresh;
    }

    @Override
    public final Object invoke() {
        try {
            // The model field is the manufacturer and model joined by one space.
            JSONObject body = new JSONObject().put("tvId", Prefs.tvId()).put("name", Prefs.tvName()).put("model", Build.MANUFACTURER + " " + Build.MODEL).put("refresh", this.refresh);
            Intrinsics.checkNotNullExpressionValue(body, "put(...)");
            return ApiClient.postJson("/api/tv/register", body);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the original throwable propagates unchanged.
        throw (T) thrown;
    }
}
