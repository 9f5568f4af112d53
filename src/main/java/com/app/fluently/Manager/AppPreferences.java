package com.app.fluently.Manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean settings kept in the app's SharedPreferences. A key never saved reads as false.
 */
public class AppPreferences {

    private static final String PREFS_NAME = "FluentlyPreferences";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void saveOrEditBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
