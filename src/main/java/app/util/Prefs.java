/*
 * Reads and writes string values in one private SharedPreferences file, so all callers share one
 * key space.
 */
package app.util;

import android.content.Context;

/**
 * Static string values on one SharedPreferences file of the app.
 */
public class Prefs {
    private static final String FILE = "prefs";

    public static void put(Context context, String key, String value) {
        // apply() updates memory at once and saves to disk later, so a following get already sees
        // the value.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
