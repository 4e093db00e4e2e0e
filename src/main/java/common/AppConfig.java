/*
 * Reads one manifest meta-data value as a string, returning the default when the package, the
 * meta-data bundle or the key is missing.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's settings: the meta-data of its manifest (appsflyerKey, the ad unit ids, server_url).
 */
public class AppConfig {
    public static String getString(Context context, String key, String defValue) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // toString lets non-string meta-data, such as a number, come back as its text form.
            return value == null ? defValue : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return defValue;
        }
    }
}
