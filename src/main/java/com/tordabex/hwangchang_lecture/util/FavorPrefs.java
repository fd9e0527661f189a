/*
 * Thin static wrappers over one private SharedPreferences file named "FavorPrefs". Every call
 * fetches the file from the context by name, and every write uses commit, which stores the value
 * before the method returns.
 */
package com.tordabex.hwangchang_lecture.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters and times kept in the "FavorPrefs" shared preferences.
 */
public class FavorPrefs {

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences("FavorPrefs", Context.MODE_PRIVATE);
    }

    public static int getIntPref(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLongPref(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLongPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    // Takes one from the count, never going below 0.
    public static void decrementCount(Context context, String key) {
        // For example, 3 becomes 2 and 0 stays 0; a missing key counts as 0.
        putIntPref(context, key, Math.max(0, getIntPref(context, key, 0) - 1));
    }
}
