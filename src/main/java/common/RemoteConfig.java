/*
 * Looks up an online parameter by key and falls back to the caller's default when it has never
 * been stored.
 */
package common;

import android.content.Context;

/**
 * The online parameters (isShowAd, isShowOpenAd, openAdDuration, ...), kept in their own
 * SharedPreferences file. Nothing in the app fetches them, so the callers' defaults rule until
 * values are stored there.
 */
public class RemoteConfig {
    public static final String PREFS_NAME = "online_params";

    public static String getString(Context context, String key, String defValue) {
        // The file is opened through the given context on each call.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
