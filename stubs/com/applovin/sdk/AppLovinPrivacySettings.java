package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin MAX SDK (an ad service that cannot be had here): only the members this app calls.
 */
public class AppLovinPrivacySettings {
    private static boolean userConsent;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        userConsent = hasUserConsent;
    }

    public static boolean hasUserConsent(Context context) {
        return userConsent;
    }
}
