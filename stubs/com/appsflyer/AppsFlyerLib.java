package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the AppsFlyer SDK (an attribution service that cannot be had here): only the members this app calls.
 * It keeps what the app set and every event it logged, where a test can read them. start()
 * reports the launch as sent, then hands conversionData (organic unless a test sets other data) to
 * the conversion listener that init() was given.
 */
public class AppsFlyerLib {
    public static AppsFlyerLib instance;

    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public AFLogger.LogLevel logLevel = AFLogger.LogLevel.NONE;
    public boolean debugLog;
    public boolean tcfDataCollection;
    public String customerUserId;
    public int starts;
    public Map<String, Object> conversionData = new HashMap<>();
    public final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public AppsFlyerLib() {
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", true);
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        logLevel = level;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void enableTCFDataCollection(boolean enabled) {
        tcfDataCollection = enabled;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /**
     * This stub ignores the key and reports success and conversion data at once, on the caller's
     * thread; the SDK sends the launch over the network and calls back later.
     */
    public void start(Context context, String key, AppsFlyerRequestListener listener) {
        starts++;
        listener.onSuccess();
        if (conversionListener != null) {
            conversionListener.onConversionDataSuccess(conversionData);
        }
    }

    /**
     * Succeeds at once without sending anything in this stub, whereas the SDK calls the listener
     * only after its server answers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> values, AppsFlyerRequestListener listener) {
        events.add(new AbstractMap.SimpleEntry<>(eventName, values));
        listener.onSuccess();
    }

    /** One id per install, made on first use and kept in the app's preferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-stand-in", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
