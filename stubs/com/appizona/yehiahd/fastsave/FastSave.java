/*
 * Stand-in for the FastSave library (not served by any registry): a small key-value store kept in
 * the app's default SharedPreferences, with only the members this app calls.
 */
package com.appizona.yehiahd.fastsave;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FastSave {
    private static FastSave instance;
    private final SharedPreferences preferences;

    private FastSave(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void init(Context context) {
        instance = new FastSave(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static FastSave getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FastSave.init(Context) has not been called");
        }
        return instance;
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }
}
