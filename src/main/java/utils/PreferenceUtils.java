package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values in the app's default SharedPreferences, the same file PushModels
 * uses.
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns defaultValue (which may be null) when nothing is stored under key.
     */
    public static String getPreferenceValue(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static int getPreferenceValue(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    /**
     * commit() writes synchronously, so the value is readable as soon as this returns.
     */
    public static void writePreferenceValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void writePreferenceValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static void deletePreference(Context context, String key) {
        getPreferences(context).edit().remove(key).commit();
    }
}
