package com.milefen.gaming.utils;

import android.content.Context;

/**
 * String values in a named SharedPreferences file.
 */
public class PrefsUtils {

    /** The stored value, null when there is none. */
    public static String getString(Context context, String prefsName, String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
    }

    /** Writes the value at once; true when it was saved. */
    public static boolean putString(Context context, String prefsName, String key, String value) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
