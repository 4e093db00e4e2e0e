/*
 * Returns the Settings.Secure ANDROID_ID; BaseApp must already be created.
 */
package common;

import android.provider.Settings;

import com.model.base.BaseApp;

public class DeviceIdentifier {
    public static String getDeviceId() {
        return Settings.Secure.getString(BaseApp.app().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
