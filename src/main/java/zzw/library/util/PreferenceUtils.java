/*
 * Reads and writes typed values in one private preferences file, looked up through the application
 * context on every call. A missing key reads as an empty string, as 0, or as the caller's default.
 * Every write uses its own editor and apply, so two puts are two separate commits.
 */
package zzw.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings and session values. */
public final class PreferenceUtils {
    private static final String FILE = "sleep_prefs";

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs() {
        return Utils.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * A missing key and a stored empty string read the same here.
     */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static long getLong(String key) {
        return prefs().getLong(key, 0L);
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putString(String key, String value) {
        // apply returns before the disk write, but later reads in this process already see the new
        // value.
        prefs().edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
