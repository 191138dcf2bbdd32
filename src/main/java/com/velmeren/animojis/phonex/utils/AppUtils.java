package com.velmeren.animojis.phonex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppUtils {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** The stored value, or an empty string when nothing is stored under the key. */
    public static String getPreference(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void savePreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
