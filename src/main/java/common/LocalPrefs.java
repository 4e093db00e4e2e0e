/*
 * Thin singleton over the "local_prefs" SharedPreferences file, opened through BaseApp on every
 * call, so BaseApp must exist before first use.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.model.base.BaseApp;

/**
 * The app's own stored values, in one SharedPreferences file of the running application.
 */
public class LocalPrefs {
    private static final LocalPrefs instance = new LocalPrefs();

    public static LocalPrefs getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return BaseApp.app().getSharedPreferences("local_prefs", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so an immediate get
        // already sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
