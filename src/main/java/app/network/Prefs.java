/*
 * Typed accessors over one SharedPreferences instance taken from prefsCache, with a default for
 * every key so callers never see a missing value. Recent channels and queries are stored as
 * delimited strings and parsed back on read. The TV id is created on its first read and written
 * back.
 */
package app.network;

import android.content.SharedPreferences;

import app.adb.ResultMapper;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.PreflightTask;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public abstract class Prefs {
    public static final Lazy prefsCache = LazyKt.lazy(new PreflightTask(7));

    public static boolean isAutoDelete() {
        return preferences().getBoolean("autoDelete", true);
    }

    public static int overscan() {
        int stored = preferences().getInt("overscan", 0);
        // Stored values outside 0 to 5 are clamped, so a stored 9 reads as 5.
        return AppUtils.coerceInInt(stored, 0, 5);
    }

    public static boolean isPushEnabled() {
        return preferences().getBoolean("pushEnabled", true);
    }

    public static ArrayList recentChannels() {
        String stored = preferences().getString("recentC", "");
        if (stored == null) {
            stored = "";
        }
        Iterable entries = StringsKt.split(stored, new String[]{"|"}, false, 0);
        ArrayList channels = new ArrayList();
        for (String entry : (Iterable<String>) entries) {
            List parts = StringsKt.split(entry, new String[]{":"}, false, 2);
            // An entry is kept only if it splits into exactly two parts with a four-character
            // first part: "1234:News" is kept, while "12:News" and "News" are dropped.
            Pair channel = (parts.size() != 2 || ((String) parts.get(0)).length() != 4) ? null : new Pair(parts.get(0), parts.get(1));
            if (channel != null) {
                channels.add(channel);
            }
        }
        return channels;
    }

    public static ArrayList recentQueries() {
        String stored = preferences().getString("recentQ", "");
        if (stored == null) {
            stored = "";
        }
        Iterable entries = StringsKt.split(stored, new String[]{","}, false, 0);
        ArrayList queries = new ArrayList();
        for (Object query : entries) {
            // Empty and whitespace-only entries are skipped.
            if (!StringsKt.isBlank((String) query)) {
                queries.add(query);
            }
        }
        return queries;
    }

    public static String serverUrl() {
        // A missing or blank stored server falls back to the built-in default URL.
        String stored = preferences().getString("server", null);
        String server = null;
        if (stored != null) {
            if (!StringsKt.isBlank(stored)) {
                server = stored;
            }
            if (server != null) {
                return server;
            }
        }
        return "https://server.example";
    }

    public static boolean isSoundEnabled() {
        return preferences().getBoolean("sound", true);
    }

    public static SharedPreferences preferences() {
        return (SharedPreferences) prefsCache.getValue();
    }

    public static String tvId() {
        String id = preferences().getString("tvId", null);
        // Generated only once, as a random UUID with its hyphens removed and cut to its first 16
        // hex characters. It is saved with apply, which writes asynchronously, and later calls
        // return the same id.
        if (id == null) {
            String uuid = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");
            id = StringsKt.take(StringsKt.replace(uuid, "-", "", false), 16);
            preferences().edit().putString("tvId", id).apply();
        }
        return id;
    }

    public static String tvName() {
        String name = preferences().getString("tvName", null);
        return name == null ? "客厅电视" : name;
    }

    public static boolean isDarkTheme() {
        int stored = preferences().getInt("theme", 0);
        // 0 is automatic, 1 is always light and 2 is always dark; out-of-range values are clamped
        // first, so a stored 5 means dark.
        int mode = AppUtils.coerceInInt(stored, 0, 2);
        if (mode == 1) {
            return false;
        }
        if (mode == 2) {
            return true;
        }
        // Automatic mode: dark outside 7:00-19:00.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // At the boundaries, hour 6 is dark, 7 and 18 are light, and 19 is dark.
        return !(hour < 19 && hour >= 7);
    }

    public static void saveRecentChannels(ArrayList list) {
        // Only the first three channels are kept, joined with the same "|" separator that
        // recentChannels splits on.
        Iterable recent = CollectionsKt.take(list, 3);
        SharedPreferences.Editor edit = preferences().edit();
        String joined = CollectionsKt.joinToString(recent, "|", "", "", -1, "...", new ResultMapper(7));
        edit.putString("recentC", joined).apply();
    }

}
