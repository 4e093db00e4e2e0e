package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the AppLovin MAX SDK (an ad service that cannot be had here): only the members this app calls.
 * Initialization always succeeds; its callback arrives on the main looper, as the real SDK's does.
 */
public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    public static AppLovinSdk instance;

    public String mediationProvider;
    public boolean initialized;
    public int mediationDebuggerShows;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            getInstance(context).initialized = true;
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        });
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only counts and logs the call in this stub, whereas the SDK opens its mediation debugger
     * screen.
     */
    public void showMediationDebugger() {
        mediationDebuggerShows++;
        Log.i("AppLovinSdk", "mediation debugger shown");
    }
}
