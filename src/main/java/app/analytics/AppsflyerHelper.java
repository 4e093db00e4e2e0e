/*
 * Wraps the AppsFlyer SDK. init reads the key from AppConfig, registers a conversion listener,
 * sets a customer user id and starts the SDK, and trackEvent logs events through the SDK using the
 * context that init stored. When conversion data arrives, the listener records in
 * attributionStatus whether the install is organic and posts the AppsFlyer UID to the server. It
 * then copies each non-empty attribution field into the AttributionReporter and LocalPrefs and
 * sends the report. Callers share one instance obtained from getInstance.
 */
package app.analytics;

import common.AppConfig;
import common.AppLogger;
import common.DeviceIdentifier;
import common.LocalPrefs;
import common.UserManager;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.model.base.BaseApp;
import com.model.base.bean.RequestHeader;
import com.model.base.manager.UserInfoManager;

import java.util.Map;

import api.PostIdSender;

import plugin.ServiceLocator;

import callback.ResultCallback;

import service.AttributionReporter;

public class AppsflyerHelper {
    /**
     * Holds -1 until conversion data reports af_status "Organic", which sets it to 0; any other
     * status sets it back to -1.
     */
    public int attributionStatus = -1;
    private static final String TAG = "AppsflyerHelper";

    /**
     * Assigned first thing in init, before the key check, so trackEvent counts as ready even when
     * init returned early for a missing key.
     */
    public Context context;
    public static AppsflyerHelper instance = null;

    /**
     * The static synchronized method already holds the class lock, so the nested block on the same
     * lock simply re-enters it; the first call creates the instance and later calls reuse it.
     */
    public static synchronized AppsflyerHelper getInstance() {
        if (instance == null) {
            synchronized (AppsflyerHelper.class) {
                if (instance == null) {
                    instance = new AppsflyerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Requests user info first because the post needs the returned request header; a null or empty
     * id is dropped only after that request succeeds, and on failure nothing is sent or logged.
     */
    public void postAppsFlyerId(final String appsFlyerId) {
        AppLogger.info(TAG, "postAppsflyerIdToServer begin: " + appsFlyerId);
        UserInfoManager.getInstance().requestUserInfo(new UserInfoManager.UserInfoCallback() {
            @Override
            public void onSuccess(String result, RequestHeader requestHeader) {
                if (!TextUtils.isEmpty(appsFlyerId)) {
                    // The server's reply or error is only logged; there is no retry.
                    PostIdSender.getInstance().postId(requestHeader, appsFlyerId, new ResultCallback() {
                        @Override
                        public void onResult(String response) {
                            AppLogger.info(AppsflyerHelper.TAG, "postAppsflyerIdToServer onResult: " + response);
                        }

                        @Override
                        public void onError(int code, String message) {
                            AppLogger.info(AppsflyerHelper.TAG, "error postAppsflyerIdToServer : " + message);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String result, RequestHeader requestHeader) {
            }
        });
    }

    public void init(Context context) {
        this.context = context;
        if (AppLogger.debugEnabled) {
            AppLogger.info(TAG, "set log enable");
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        // With the empty default, a missing key ends init here, before the listener, customer id
        // and SDK start are set up.
        String appsFlyerKey = AppConfig.getString(context, "appsflyerKey", "");
        if (appsFlyerKey.isEmpty()) {
            AppLogger.error(TAG, "init failed, have no  appsflyerKey");
            return;
        }
        // Only onConversionDataSuccess changes state; the other callbacks just log what they
        // receive.
        AppsFlyerConversionListener appsFlyerConversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                for (String key : map.keySet()) {
                    AppLogger.info(AppsflyerHelper.TAG, "onAppOpenAttribution: " + key + " = " + map.get(key));
                }
            }

            @Override
            public void onAttributionFailure(String error) {
                AppLogger.info(AppsflyerHelper.TAG, "error onAttributionFailure : " + error);
            }

            @Override
            public void onConversionDataFail(String error) {
                AppLogger.info(AppsflyerHelper.TAG, "error getting conversion data: " + error);
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                String mediaSource;
                String campaign;
                String siteId;
                String adName;
                String adId;
                // A null map ends the callback, so neither attributionStatus nor the reporter is
                // touched.
                if (map == null) {
                    return;
                }
                if (AppLogger.debugEnabled) {
                    if (map.isEmpty()) {
                        AppLogger.info(AppsflyerHelper.TAG, "Conversion attribute is empty");
                    }
                    for (String key : map.keySet()) {
                        AppLogger.info(AppsflyerHelper.TAG, "Conversion attribute: " + key + " = " + map.get(key));
                    }
                }
                // Each missing or null field becomes "" so the isEmpty checks below skip it;
                // values of other types are turned into text with toString.
                String status = map.get("af_status") == null ? "" : map.get("af_status").toString();
                if (map.get("media_source") == null) {
                    mediaSource = "";
                } else {
                    mediaSource = map.get("media_source").toString();
                }
                if (map.get("campaign") == null) {
                    campaign = "";
                } else {
                    campaign = map.get("campaign").toString();
                }
                if (map.get("af_siteid") == null) {
                    siteId = "";
                } else {
                    siteId = map.get("af_siteid").toString();
                }
                if (map.get("af_ad") == null) {
                    adName = "";
                } else {
                    adName = map.get("af_ad").toString();
                }
                if (map.get("af_ad_id") == null) {
                    adId = "";
                } else {
                    adId = map.get("af_ad_id").toString();
                }
                String channel = map.get("af_channel") == null ? "" : map.get("af_channel").toString();
                String adsetName = map.get("adset") == null ? "" : map.get("adset").toString();
                String adsetId = map.get("adset_id") == null ? "" : map.get("adset_id").toString();
                // For example, af_status "Non-organic" or a missing status gives -1.
                if ("Organic".equals(status)) {
                    AppsflyerHelper.this.attributionStatus = 0;
                } else {
                    AppsflyerHelper.this.attributionStatus = -1;
                }
                // Uses the context passed to init, captured by this listener.
                String appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                // Posted before the reporter lookup, so the UID reaches the server even when no
                // AttributionReporter is registered.
                AppsflyerHelper.this.postAppsFlyerId(appsFlyerUID);
                AttributionReporter attributionReporter = ServiceLocator.getInstance().get(AttributionReporter.class);
                // Without a reporter, none of the fields are stored in LocalPrefs either.
                if (attributionReporter == null) {
                    return;
                }
                // Each non-empty value goes to the reporter and to LocalPrefs under the same key;
                // for example, campaign "spring" is stored as "afcampaign" = "spring".
                if (appsFlyerUID != null && !appsFlyerUID.isEmpty()) {
                    attributionReporter.addParam("afid", appsFlyerUID);
                    LocalPrefs.getInstance().putString("afid", appsFlyerUID);
                }
                if (!mediaSource.isEmpty()) {
                    attributionReporter.addParam("afsource", mediaSource);
                    LocalPrefs.getInstance().putString("afsource", mediaSource);
                }
                if (!campaign.isEmpty()) {
                    attributionReporter.addParam("afcampaign", campaign);
                    LocalPrefs.getInstance().putString("afcampaign", campaign);
                }
                if (!siteId.isEmpty()) {
                    attributionReporter.addParam("afsite", siteId);
                    LocalPrefs.getInstance().putString("afsite", siteId);
                }
                if (!adName.isEmpty()) {
                    attributionReporter.addParam("ad_creative_name", adName);
                    LocalPrefs.getInstance().putString("ad_creative_name", adName);
                }
                if (!adId.isEmpty()) {
                    attributionReporter.addParam("ad_creative_id", adId);
                    LocalPrefs.getInstance().putString("ad_creative_id", adId);
                }
                if (!channel.isEmpty()) {
                    attributionReporter.addParam("afchannel", channel);
                    LocalPrefs.getInstance().putString("afchannel", channel);
                }
                if (!adsetName.isEmpty()) {
                    attributionReporter.addParam("adset_name", adsetName);
                    LocalPrefs.getInstance().putString("adset_name", adsetName);
                }
                if (!adsetId.isEmpty()) {
                    attributionReporter.addParam("adset_id", adsetId);
                    LocalPrefs.getInstance().putString("adset_id", adsetId);
                }
                // Called even when no field was added above.
                attributionReporter.send();
            }
        };
        // The SDK must be initialised with the listener before start at the end of init; TCF
        // collection and the customer id are set in between, so they are already in place when
        // start is called.
        AppsFlyerLib.getInstance().init(appsFlyerKey, appsFlyerConversionListener, context);
        AppsFlyerLib.getInstance().enableTCFDataCollection(true);
        // Device id and user id joined by "|", for example "abc|42".
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceIdentifier.getDeviceId() + "|" + UserManager.getInstance().getUserId(BaseApp.app()));
        startAppsFlyer(context, appsFlyerKey);
    }

    /**
     * The map must not be null when debug logging is on, because its keys are iterated;
     * AnalyticsTracker passes an empty map in place of null.
     */
    public void trackEvent(final String eventName, Map<String, Object> map) {
        if (AppLogger.debugEnabled) {
            AppLogger.info(TAG, "onEvent...eventName>" + eventName);
            for (String key : map.keySet()) {
                AppLogger.info(TAG, "onEvent...values  key>" + key + "<.values.>" + map.get(key));
            }
        }
        // The context is null only if init never ran; the event is then dropped, not queued.
        if (this.context == null) {
            AppLogger.error(TAG, "onEvent failed, mContext is null");
        } else {
            // eventName is final so the listener can include it in its log lines; the listener
            // only logs the outcome.
            AppsFlyerLib.getInstance().logEvent(this.context, eventName, map, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    AppLogger.info(AppsflyerHelper.TAG, "logEvent...onSuccess>" + eventName);
                }

                @Override
                public void onError(int code, @NonNull String error) {
                    AppLogger.error(AppsflyerHelper.TAG, "logEvent...onError>" + eventName + "<code>" + code + "<error>" + error);
                }
            });
        }
    }

    /**
     * Sends the launch to the SDK's server; success or failure is only logged.
     */
    public final void startAppsFlyer(Context context, String appsFlyerKey) {
        AppsFlyerLib.getInstance().start(context, appsFlyerKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                AppLogger.info(AppsflyerHelper.TAG, "Launch sent successfully, got 200 response code from server");
            }

            @Override
            public void onError(int code, @NonNull String error) {
                AppLogger.info(AppsflyerHelper.TAG, "Launch failed to be sent:\nError code: " + code + "\nError description: " + error);
            }
        });
    }
}
