package net.cybelia.star.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.litepal.LitePalApplication;

/**
 * Key/value settings in the app's SharedPreferences. No Context is passed in: the application
 * context comes from LitePalApplication, looked up on each call so a new Application gets its own
 * store. The put methods return the commit result.
 */
public class SettingsUtils {

    private static final String PREFERENCES_NAME = "settings";

    private static SharedPreferences getPreferences() {

        return LitePalApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean hasKey(String key) {

        return getPreferences().contains(key);
    }

    public static boolean getBoolean(String key) {

        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {

        return getPreferences().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {

        return getPreferences().getInt(key, def);
    }

    public static long getLong(String key, long def) {

        return getPreferences().getLong(key, def);
    }

    public static String getString(String key) {

        return getPreferences().getString(key, null);
    }

    public static boolean putBoolean(String key, boolean value) {

        return getPreferences().edit().putBoolean(key, value).commit();
    }

    public static boolean putInt(String key, int value) {

        return getPreferences().edit().putInt(key, value).commit();
    }

    public static boolean putLong(String key, long value) {

        return getPreferences().edit().putLong(key, value).commit();
    }

    public static boolean putString(String key, String value) {

        return getPreferences().edit().putString(key, value).commit();
    }
}
