/*
 * Manages one app-open ad from the AppLovin MAX SDK for the whole process. init listens for app
 * foreground events, picks the unit id, creates the ad and loads it. Foreground returns and
 * showOpenAd both go through tryShowAd, which checks a remote toggle and a minimum gap since the
 * last show, then shows a ready ad or starts a load. SDK callbacks clear the loading flag, retry
 * failed loads with growing delays, restart the gap timer and report 0 to openListener when an ad
 * closes or fails; coldStart, loading, lastShowTime and retryCount are shared across these calls.
 */
package com.module.google.ad.max.openad;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.model.base.BaseApp;

import adcallback.AdStateListener;
import adconfig.AdConfigReader;
import ads.max.MaxAdService;
import app.feature.ads.mediation.manager.BaseAdManager;
import common.AppLogger;
import common.LocalPrefs;
import common.RemoteConfig;

import java.util.concurrent.TimeUnit;

public class MaxOpenAdManager extends BaseAdManager implements MaxAdListener, DefaultLifecycleObserver {
    private static final String TAG = "App-AD-MaxOpenAdManager";

    public MaxAppOpenAd appOpenAd;
    public String adUnitId;
    public int retryCount;
    public boolean coldStart = true;
    public AdStateListener openListener;
    public long lastShowTime = 0;
    /**
     * loading is set by each request and cleared only on a successful load.
     */
    public boolean initialized, loading = false;

    public static MaxOpenAdManager getInstance() {
        return SingletonHolder.get();
    }

    // Records that the cold start is over.
    public void onActivityStarted() {
        AppLogger.debug(TAG, "StartAct pass");
        coldStart = false;
    }

    public void init(Context context) {
        // The observer's onStart fires each time the whole app comes to the foreground, giving
        // tryShowAd a chance on every return.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // A stored unit id wins over AdConfigReader. If both are empty, no ad object is made and
        // later calls only log.
        adUnitId = LocalPrefs.getInstance().getString("open_unit_id", "");
        if (adUnitId.isEmpty()) {
            adUnitId = AdConfigReader.getString("open_unit_id");
        }
        if (adUnitId.isEmpty()) {
            return;
        }

        AppLogger.debug(TAG, "****** INIT OPEN AD UNIT ID ****** " + adUnitId);
        appOpenAd = new MaxAppOpenAd(adUnitId, context);
        appOpenAd.setListener(this);
        appOpenAd.setRevenueListener(MaxAdService.revenueListener);
        requestAd();
    }

    public void requestAd() {
        if (appOpenAd != null) {
            // Set before the load so tryShowAd does not issue a second request while one is
            // pending.
            loading = true;
            appOpenAd.loadAd();
        } else {
            AppLogger.debug(TAG, "has not init");
        }
        AppLogger.debug(TAG, "loadAd");
    }

    public void showOpenAd(AdStateListener listener) {
        AppLogger.debug(TAG, "showOpenAd");
        openListener = listener;
        tryShowAd();
    }

    public final void tryShowAd() {
        // Only the exact value "0" turns ads off; the default "1" and any other value leave them
        // on.
        String isShowOpenAd = RemoteConfig.getString(BaseApp.app(), "isShowOpenAd", "1");
        if (isShowOpenAd.equals("0")) {
            AppLogger.debug(TAG, "ad toggle is closed");
            return;
        }

        int openAdDuration = 30;
        try {
            // Seconds between shows; a non-numeric value keeps 30. Example: with 30 and a last
            // show 20 s ago, 20000 < 30000 and the call returns. lastShowTime starts at 0, so the
            // first call passes with the default gap.
            openAdDuration = Integer.parseInt(RemoteConfig.getString(BaseApp.app(), "openAdDuration", "30"));
        } catch (Exception e) {
            AppLogger.debug(TAG, "online params for OPEN_AD_DURATION is wrong");
            e.printStackTrace();
        }
        long nowTime = System.currentTimeMillis();
        AppLogger.debug(TAG, "open ad duration time " + ((nowTime - lastShowTime) / 1000) + " /s");
        if (nowTime - lastShowTime < openAdDuration * 1000L) {
            return;
        }
        if (appOpenAd != null) {
            if (appOpenAd.isReady()) {
                // Only a show starts a new gap, so a call that finds no ready ad leaves it open.
                lastShowTime = nowTime;
                // openListener must be set through showOpenAd or setListener first. It is used here
                // and in onAdHidden without a null check.
                if (coldStart) {
                    coldStart = false;
                    openListener.onStateChanged(1);
                }
                appOpenAd.showAd();
                // A successful show resets the backoff used by onAdLoadFailed.
                retryCount = 0;
            } else {
                // Skipped while a load or a scheduled retry is still pending.
                if (!loading) {
                    requestAd();
                }
            }
        } else {
            AppLogger.debug(TAG, "has not init");
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        AppLogger.debug(TAG, "onAdLoaded");
        loading = false;
        // During cold start a finished load is shown right away instead of waiting for the next
        // foreground event.
        if (coldStart) {
            tryShowAd();
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        AppLogger.debug(TAG, "onAdLoadFailed");
        // Delay is 2^n seconds with n capped at 6: first failure 2 s, second 4 s, sixth and later
        // 64 s. retryCount resets only when an ad is shown, and loading stays true, so tryShowAd
        // starts no extra request before the retry runs.
        int count = ++retryCount;
        count = Math.min(6, count);
        long loadRetryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, count));
        // new Handler() binds to the calling thread's looper, so the retry runs on the thread that
        // delivered the failure.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                requestAd();
            }
        };
        handler.postDelayed(runnable, loadRetryDelay);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        AppLogger.debug(TAG, "onAdDisplayed");
        // Display restarts the gap; onAdHidden restarts it again, so the gap counts from when the
        // ad closes.
        lastShowTime = System.currentTimeMillis();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        AppLogger.debug(TAG, "onAdDisplayFailed");
        // Tells the listener the ad is gone and loads a replacement.
        openListener.onStateChanged(0);
        requestAd();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        AppLogger.debug(TAG, "onAdHidden");
        openListener.onStateChanged(0);
        lastShowTime = System.currentTimeMillis();
        // Loads the next ad right away so one can be ready when the gap ends.
        requestAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        AppLogger.debug(TAG, "onAdClicked");
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        AppLogger.debug(TAG, "app is foreground");
        DefaultLifecycleObserver.super.onStart(owner);
        tryShowAd();
    }

    @Override
    public void setListener(AdStateListener listener) {
        openListener = listener;
    }

    @Override
    public int getLoadState() {
        // 2 means an ad is ready to show; 0 covers not created, still loading or failed.
        return appOpenAd != null && appOpenAd.isReady() ? 2 : 0;
    }

    @Override
    public void destroy() {
        if (appOpenAd != null) {
            appOpenAd.destroy();
            // Nulling the ad makes later requestAd and tryShowAd calls only log.
            appOpenAd = null;
        }
        started = false;
    }

    public static class SingletonHolder {
        /**
         * The instance is created when SingletonHolder is first loaded, on the first getInstance
         * call; the private constructor blocks other instances.
         */
        public static final MaxOpenAdManager instance = new MaxOpenAdManager();

        public static MaxOpenAdManager get() {
            return SingletonHolder.instance;
        }
    }

    private MaxOpenAdManager() {
    }
}
