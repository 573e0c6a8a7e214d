/*
 * Wraps the app's default SharedPreferences for boolean flags. A missing key reads as false, and a
 * write with a null key throws NullPointerException before any edit starts.
 */
package app.makeup.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {
    private SharedPreferences preferences;
    private String emptyText = "";

    public PreferencesHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        checkKey(key);
        // apply() updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void checkKey(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
    }
}
