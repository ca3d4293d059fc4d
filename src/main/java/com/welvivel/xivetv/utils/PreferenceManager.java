/*
 * Static helpers over one private SharedPreferences file named by PREFS_NAME. Each call looks the
 * file up again through the context. Writes use apply, which saves to disk in the background,
 * while later reads in the same process already see the new value.
 */
package com.welvivel.xivetv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: the session, the remembered login, the profile and the push token.
 */
public class PreferenceManager {
    private static final String PREFS_NAME = "xivetv_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Missing keys read as "", 0 or false, so an absent value looks the same as a stored value
     * equal to that default.
     */
    public static String getStringPreference(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static int getIntegerPreference(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static boolean getBooleanPreference(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setStringPreference(Context context, String key, String value) {
        // Each setter commits its own edit, so values written in separate calls are not saved as
        // one group.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setIntegerPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
