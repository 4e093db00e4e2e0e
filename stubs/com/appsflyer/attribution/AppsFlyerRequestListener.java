package com.appsflyer.attribution;

/**
 * Stand-in for the AppsFlyer SDK (an attribution service that cannot be had here): only the members this app calls.
 */
public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String error);
}
