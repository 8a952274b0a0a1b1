/*
 * Stand-in for the more-games ad SDK: ints kept in the app's preferences.
 */
package com.jalvatia.k;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class h {
    private final SharedPreferences preferences;

    public h(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int b(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void a(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }
}
