/*
 * Static helpers that read and write typed values in a private SharedPreferences file named "A".
 * readFloat and saveFloat instead use the app's default preferences file, so a value stored with
 * saveFloat is not seen by getFloat, and one stored with putFloat is not seen by readFloat.
 */
package com.dalratro.basesdk.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {
    public static boolean getBoolean(Context ctx, String key, boolean defaultValue) {
        return getPrefs(ctx).getBoolean(key, defaultValue);
    }

    /**
     * When the key is absent, the int default is widened to float, so 3 becomes 3.0f.
     */
    public static float getFloat(Context ctx, String key, int defaultValue) {
        return getPrefs(ctx).getFloat(key, (float) defaultValue);
    }

    public static int getInt(Context ctx, String key, int defaultValue) {
        return getPrefs(ctx).getInt(key, defaultValue);
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("A", Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key, String defaultValue) {
        return getPrefs(ctx).getString(key, defaultValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after the call already sees the new value.
     */
    public static void putBoolean(Context ctx, String key, boolean value) {
        SharedPreferences.Editor e = getPrefs(ctx).edit();
        e.putBoolean(key, value);
        e.apply();
    }

    /**
     * The Float is unboxed, so a null value throws NullPointerException.
     */
    public static void putFloat(Context ctx, String key, Float value) {
        SharedPreferences.Editor e = getPrefs(ctx).edit();
        e.putFloat(key, value.floatValue());
        e.apply();
    }

    public static void putInt(Context ctx, String key, int value) {
        SharedPreferences.Editor e = getPrefs(ctx).edit();
        e.putInt(key, value);
        e.apply();
    }

    public static void putString(Context ctx, String key, String value) {
        SharedPreferences.Editor e = getPrefs(ctx).edit();
        e.putString(key, value);
        e.apply();
    }

    public static float readFloat(Context ctx, String key, float defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getFloat(key, defaultValue);
    }

    public static void saveFloat(Context ctx, String key, float value) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        e.putFloat(key, value);
        e.apply();
    }
}
