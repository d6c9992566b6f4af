package lib.app.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's default SharedPreferences.
 */
public class PrefsHelper {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String get(String key, Context context, String def) {
        return prefs(context).getString(key, def);
    }

    public static boolean get(String key, Context context, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static int get(String key, Context context, int def) {
        return prefs(context).getInt(key, def);
    }

    public static long get(String key, Context context, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void put(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void put(String key, long value, Context context) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * An unset key gives "", never null.
     */
    public static String getString(String key, Context context) {
        return get(key, context, "");
    }

    public static void putString(String key, String value, Context context) {
        put(key, value, context);
    }

    public static long getLong(String key, Context context, long def) {
        return get(key, context, def);
    }

    public static void putLong(String key, long value, Context context) {
        put(key, value, context);
    }

    public static boolean contains(String key, Context context) {
        return prefs(context).contains(key);
    }
}
