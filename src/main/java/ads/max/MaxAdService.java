/*
 * Runs the AppLovin MAX ad network behind the AdService interface, covering SDK start-up, loading
 * each ad format and reporting revenue. A caller first invokes initialize, which reads the stored
 * removal flags, passes user consent and starts the SDK. The SDK callback marks the SDK ready,
 * loads the app-open ad, and then loads interstitial, rewarded video, banner and fold banner a
 * single time through showFormatAds. The static flags adsRemoved and videoRemoved gate these loads
 * and are kept in LocalPrefs. lastScreenName carries the screen of the last interstitial or video
 * show into the revenue callback, and most other methods forward to the per-format manager
 * singletons.
 */
package ads.max;

import common.AppLogger;
import common.LocalPrefs;
import common.RemoteConfig;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.auto.service.AutoService;
import com.model.base.BaseApp;
import com.model.base.constant.AdFormat;
import com.model.base.manager.AdRevenueTracker;
import com.module.google.ad.max.openad.MaxOpenAdManager;

import java.util.HashMap;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import adconfig.AdConfigReader;
import adcontrol.AdFormatSwitch;
import adcontrol.EventTracker;
import banner.BannerAdManager;
import foldbanner.FoldBannerAdManager;
import plugin.ServiceLocator;
import interstitial.InterstitialAdManager;
import adcallback.AdStateListener;
import adcallback.OpenAdCallback;
import video.VideoAdManager;
import adutil.AdPrecisionHelper;
import adutil.AdUnitKeys;

import adservice.AdService;
import adservice.ConsentProvider;

/**
 * AutoService registers this class for ServiceLoader lookup of AdService, and its static fields
 * are shared by every instance.
 */
@AutoService(AdService.class)
public class MaxAdService implements AdService {

    /**
     * True once the user has removed ads, which blocks open, interstitial, banner and fold banner
     * loads; rewarded video is governed only by videoRemoved.
     */
    public static boolean adsRemoved;
    public static boolean videoRemoved;
    /**
     * Only onActivityDestroyed does any work, and initialize registers these callbacks a single
     * time.
     */
    public Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AppLogger.debug("App-AD-MaxService", activity.getClass().getName());
            // The fully qualified class name must match, so with package name p only an activity
            // named p.MainActivity tears down the banner, while other activities ending leave it
            // in place.
            if (activity.getClass().getName().equals(activity.getPackageName() + ".MainActivity")) {
                BannerAdManager.getInstance().destroy();
            }
        }
    };
    /**
     * The first showFormatAds call that passes its checks sets this, so its format loads happen
     * once per process; showAllAds does not check it.
     */
    public static boolean adsStarted;
    /**
     * showInterstitial and showVideoAd write this just before a show, and onAdRevenuePaid reads it
     * to tag revenue with the screen.
     */
    public static String lastScreenName = "";
    /**
     * Forwards each paid-revenue event to onAdRevenuePaid.
     */
    public static MaxAdRevenueListener revenueListener = ad ->
              onAdRevenuePaid(ad);
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * initStarted makes initialize set up the SDK only once, and sdkReady turns true only inside
     * the SDK init callback; sdkReady gates showAllAds, showFormatAds and the debugger.
     */
    public boolean initStarted = false;
    public boolean sdkReady = false;
    public boolean debuggerShown = false;
    /**
     * Counts onTestAdClick calls and is never reset, so once it reaches 3 it stays over the
     * debugger threshold.
     */
    public int testAdClicks = 0;

    public static void onAdRevenuePaid(MaxAd ad) {
        // 3 when the revenue value is precise, otherwise 0
        int precisionType = 0;
        if (AdPrecisionHelper.isPrecise(ad)) {
            precisionType = 3;
        }
        String gameName = "";
        // Only rewarded and interstitial revenue is tagged with the screen name, because only
        // those shows record lastScreenName, so banner and open-ad revenue gets an empty name.
        if (ad.getFormat().getLabel().equals("REWARDED") || ad.getFormat().getLabel().equals("INTERSTITIAL")) {
            gameName = lastScreenName;
        }
        AppLogger.debug("App-AD-MaxService", "onAdRevenuePaid" + "ad_platform" + "appLovin" + "ad_source" + ad.getNetworkName() + "ad_format" + ad.getFormat().getLabel() + "ad_unit_name" + ad.getAdUnitId() + "precision_type" + AdPrecisionHelper.isPrecise(ad) + "value" + ad.getRevenue() + "currency" + "USD" + "game_name" + gameName);

        // Revenue is always reported in USD under the mediation label MAX; for example, a precise
        // interstitial shown on screen "level_end" reports precision 3 and game name "level_end".
        AdRevenueTracker.getInstance().logRevenue("appLovin", ad.getNetworkName(), ad.getFormat().getLabel(), ad.getAdUnitId(), ad.getRevenue(), "USD", "MAX", precisionType, gameName);
    }

    // Opens the mediation debugger once, after three test-ad clicks on an initialized SDK.
    public final void maybeShowDebuggerAfterClicks() {
        // debuggerShown is set before posting so that repeated clicks or the init callback cannot
        // queue the debugger twice. If three clicks arrive before the SDK is ready, the call from
        // the init callback opens it.
        if (testAdClicks >= 3 && sdkReady && !debuggerShown) {
            debuggerShown = true;
            // Opens the debugger 3000 ms later on the main thread.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLovinSdk.getInstance(BaseApp.app()).showMediationDebugger();
                }
            }, 3000);
        }
    }

    /**
     * Loads the open ad, and when isShowOpenAd is set, the listener forwards only states 1 and 0
     * to the callback, so any other state leaves the caller waiting. If the open ad is switched
     * off or ads are removed, the callback is never called.
     */
    public final void showOpenAd(OpenAdCallback callback, boolean isShowOpenAd) {
        if (AdFormatSwitch.isEnabled(AdFormat.OPEN) && !adsRemoved) {
            AppLogger.debug("App-AD-MaxService", "online param isShowOpenAd true");
            MaxOpenAdManager.getInstance().load(BaseApp.app());
            if (isShowOpenAd) {
                MaxOpenAdManager.getInstance().setListener(new AdStateListener() {
                    @Override
                    public void onStateChanged(int newState) {
                        if (newState == 1) {
                            callback.onSuccess();
                        } else {
                            if (newState == 0) {
                                callback.onFailure();
                            }
                        }
                    }
                });
            }
        } else {
            AppLogger.debug("App-AD-MaxService", "online param isShowOpenAd false");
        }

        // Runs whichever open-ad branch was taken, so the other formats load even when the open ad
        // is disabled.
        showFormatAds();


        logMetaKeys();
    }

    /**
     * Logs only the configured unit IDs that are non-empty.
     */
    public final void logUnitIds() {
        String openAdId = AdConfigReader.getString("open_unit_id");
        if (!openAdId.isEmpty()) {
            AppLogger.debug("App-AD-MaxService", "****** Config OPEN ID ****** " + openAdId);
        }

        String videoAdId = AdConfigReader.getString("video_unit_id");
        if (!videoAdId.isEmpty()) {
            AppLogger.debug("App-AD-MaxService", "****** Config VIDEO ID ****** " + videoAdId);
        }


        String intersId = AdConfigReader.getString("inter_unit_id");
        if (!intersId.isEmpty()) {
            AppLogger.debug("App-AD-MaxService", "****** Config INTER ID ****** " + intersId);
        }

        String bannerId = AdConfigReader.getString("banner_unit_id");
        if (!bannerId.isEmpty()) {
            AppLogger.debug("App-AD-MaxService", "****** Config BANNER ID ****** " + bannerId);
        }
    }

    /**
     * Reads the application's manifest meta-data twice, logging the MAX SDK key on the first pass
     * and the AdMob application ID on the second. A package lookup failure only logs an error.
     */
    public final void logMetaKeys() {
        String packageName = BaseApp.app().getPackageName();
        PackageManager pm = BaseApp.app().getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaDataBundle = applicationInfo.metaData;
            Set<String> keyset = metaDataBundle.keySet();
            for (String key : keyset) {
                Object value = metaDataBundle.get(key);
                if ("applovin.sdk.key".equals(key)) {
                    AppLogger.debug("App-AD-MaxService", "****** Max key: ****** " + value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.debug("App-AD-MaxService", "Error getting meta-data");
        }

        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaDataBundle = applicationInfo.metaData;
            Set<String> keyset = metaDataBundle.keySet();
            for (String key : keyset) {
                Object value = metaDataBundle.get(key);
                if ("com.google.android.gms.ads.APPLICATION_ID".equals(key)) {
                    AppLogger.debug("App-AD-MaxService", "****** ADMOB key: ****** " + value);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.debug("App-AD-MaxService", "Error getting meta-data");
        }
    }

    /**
     * Reloads formats without the adsStarted guard, so restoreAds can bring ads back after
     * showFormatAds has already run. Rewarded video is not reloaded here because adsRemoved does
     * not gate it, and without a current activity and a ready SDK nothing happens.
     */
    public void showAllAds() {
        if (BaseApp.getActivity() != null && sdkReady) {
            if (AdFormatSwitch.isEnabled(AdFormat.OPEN) && !adsRemoved) {
                AppLogger.debug("App-AD-MaxService", "online param isShowOpenAd true");
                MaxOpenAdManager.getInstance().load(BaseApp.app());
            } else {
                AppLogger.debug("App-AD-MaxService", "online param isShowOpenAd false");
            }

            if (AdFormatSwitch.isEnabled(AdFormat.INTER) && !adsRemoved) {
                AppLogger.debug("App-AD-MaxService", "online param isShowInterAd true");
                InterstitialAdManager.getInstance().load(BaseApp.getActivity());
            } else {
                AppLogger.debug("App-AD-MaxService", "online param isShowInterAd false");
            }

            if (AdFormatSwitch.isEnabled(AdFormat.BANNER) && !adsRemoved) {
                AppLogger.debug("App-AD-MaxService", "online param isShowBannerAd true");
                BannerAdManager.getInstance().load(BaseApp.getActivity());
            } else {
                AppLogger.debug("App-AD-MaxService", "online param isShowBannerAd false");
            }

            if (AdFormatSwitch.isEnabled(AdFormat.FOLD_BANNER) && !adsRemoved) {
                AppLogger.debug("App-AD-MaxService", "online param isShowFoldBannerAd true");
                FoldBannerAdManager foldManager = ServiceLocator.getInstance().get(FoldBannerAdManager.class);
                if (foldManager != null) {
                    foldManager.init(BaseApp.getActivity());
                }
            } else {
                AppLogger.debug("App-AD-MaxService", "online param isShowFoldBannerAd false");
            }


        }
    }

    @Override
    public boolean isAdEnabled() {
        // This is the global switch: ads are on only when the remote value "isShowAd" is exactly
        // "1", falling back to AdUnitKeys.SHOW_AD_DEFAULT.
        return RemoteConfig.getString(BaseApp.app(), "isShowAd", AdUnitKeys.SHOW_AD_DEFAULT).equals("1");
    }

    @Override
    public String getNetworkName() {
        return "MAX";
    }

    @Override
    public void initialize(Activity activity, Handler mainHandler, OpenAdCallback callback, boolean showOpenAd) {
        // The flags are reloaded from storage on every call and before the initStarted guard, so a
        // repeated call still refreshes them.
        adsRemoved = loadRemovedAdsFlag();
        videoRemoved = loadRemovedVideoFlag();


        // When both ads and video are removed, the SDK is never started and sdkReady stays false.
        if (adsRemoved && videoRemoved) {
            return;
        }
        if (initStarted) {
            return;
        }
        initStarted = true;

        // Registered after the guard so that the destroy hook is added once.
        BaseApp.app().registerActivityLifecycleCallbacks(activityCallbacks);

        // Without a ConsentProvider the SDK is told the user has not consented.
        boolean hasConsent = false;
        ConsentProvider cp = ServiceLocator.getInstance().get(ConsentProvider.class);
        if (cp != null) {
            hasConsent = cp.hasUserConsent();
        }
        AppLovinPrivacySettings.setHasUserConsent(hasConsent, BaseApp.app());

        AppLovinSdk.getInstance(BaseApp.app()).setMediationProvider("max");
        AppLovinSdk.initializeSdk(BaseApp.app(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration config) {
                // Set first so that the format loads in showOpenAd and the debugger check see a
                // ready SDK.
                sdkReady = true;
                AppLogger.debug("App-AD-MaxService", "onSdkInitialized");
                logUnitIds();
                showOpenAd(callback, showOpenAd);
                maybeShowDebuggerAfterClicks();
            }
        });
    }

    @Override
    public void showFormatAds() {
        // Needs a current activity and a ready SDK. If the activity is null on the first call,
        // adsStarted stays false and a later call can still load.
        if (BaseApp.getActivity() != null && !adsStarted && sdkReady) {
            adsStarted = true;
            if (AdFormatSwitch.isEnabled(AdFormat.INTER) && !adsRemoved) {
                AppLogger.debug("App-AD-MaxService", "online param isShowInterAd true");
                InterstitialAdManager.getInstance().load(BaseApp.getActivity());
            } else {
                AppLogger.debug("App-AD-MaxService", "online param isShowInterAd false");
            }

            // Rewarded video follows videoRemoved rather than adsRemoved, so removing ads leaves
            // video available.
            if (AdFormatSwitch.isEnabled(AdFormat.VIDEO) && !videoRemoved) {
                AppLogger.debug("App-AD-MaxService", "online param isshowVideoAd true");
                VideoAdManager.getInstance().load(BaseApp.getActivity());
            } else {
                AppLogger.debug("App-AD-MaxService", "online param isshowVideoAd false");
            }

            if (AdFormatSwitch.isEnabled(AdFormat.BANNER) && !adsRemoved) {
                AppLogger.debug("App-AD-MaxService", "online param isShowBannerAd true");
                BannerAdManager.getInstance().load(BaseApp.getActivity());
            } else {
                AppLogger.debug("App-AD-MaxService", "online param isShowBannerAd false");
            }

            if (AdFormatSwitch.isEnabled(AdFormat.FOLD_BANNER) && !adsRemoved) {
                AppLogger.debug("App-AD-MaxService", "online param isShowFoldBannerAd true");
                // The fold banner is looked up through ServiceLocator and skipped silently if none
                // is registered.
                FoldBannerAdManager foldManager = ServiceLocator.getInstance().get(FoldBannerAdManager.class);
                if (foldManager != null) {
                    foldManager.init(BaseApp.getActivity());
                }
            } else {
                AppLogger.debug("App-AD-MaxService", "online param isShowFoldBannerAd false");
            }
        }
    }

    @Override
    public boolean isBannerShowing() {
        // True only when the banner manager's load state equals 2; the same value marks readiness
        // in isOpenAdReady and isFoldBannerReady.
        return BannerAdManager.getInstance().getLoadState() == 2;
    }

    @Override
    public boolean isOpenAdReady() {
        return MaxOpenAdManager.getInstance().getLoadState() == 2;
    }

    @Override
    public void destroyOpenAd() {
        MaxOpenAdManager.getInstance().destroy();
    }

    @Override
    public void setOpenAdListener(AdStateListener l) {
        MaxOpenAdManager.getInstance().setListener(l);
    }

    @Override
    public boolean showInterstitial(Activity activity, String screenName) {
        // The screen is tracked and recorded before showing, so a revenue callback from this show
        // is tagged with it.
        EventTracker.trackEvent(screenName, false, new HashMap<>());
        lastScreenName = screenName;
        return InterstitialAdManager.getInstance().show(screenName);
    }

    @Override
    public boolean isFormatEnabled(AdFormat format) {
        // Both the global isShowAd switch and the format's own remote key must equal "1"; for
        // example, isShowAd "1" with a banner key of "0" gives false.
        return isAdEnabled() && RemoteConfig.getString(BaseApp.app(), AdConfigReader.getUnitKey(format), AdUnitKeys.getKey(format)).equals("1");
    }

    @Override
    public boolean isVideoEnabled() {
        return AdFormatSwitch.isEnabled(AdFormat.VIDEO);
    }

    @Override
    public void setBannerVisible(boolean visible) {
        BannerAdManager.getInstance().setVisible(visible, false, false);
    }

    @Override
    public void hideBanner() {
        BannerAdManager.getInstance().hide();
    }

    @Override
    public int getBannerState() {
        return BannerAdManager.getInstance().getState();
    }

    @Override
    public int getFoldBannerState() {
        // Reports 0 when no fold banner manager is registered.
        int state = 0;
        FoldBannerAdManager foldManager = ServiceLocator.getInstance().get(FoldBannerAdManager.class);
        if (foldManager != null) {
            state = foldManager.getState();
        }
        return state;
    }

    @Override
    public void hideFoldBanner() {
        FoldBannerAdManager foldManager = ServiceLocator.getInstance().get(FoldBannerAdManager.class);
        if (foldManager != null) {
            foldManager.hide();
        }
    }

    @Override
    public void setFoldBannerVisible(boolean visible, boolean force) {
        FoldBannerAdManager foldManager = ServiceLocator.getInstance().get(FoldBannerAdManager.class);
        if (foldManager != null) {
            foldManager.setVisible(visible, force);
        }
    }

    @Override
    public boolean isFoldBannerReady() {
        boolean ready = false;
        FoldBannerAdManager foldManager = ServiceLocator.getInstance().get(FoldBannerAdManager.class);
        if (foldManager != null) {
            ready = foldManager.getLoadState() == 2;
        }
        return ready;
    }

    @Override
    public void showVideoAd(Activity activity, String screenName, int type, AdStateListener listener) {
        // Records the screen for revenue attribution before the video manager shows the ad.
        lastScreenName = screenName;
        VideoAdManager.getInstance().show(screenName, listener);
    }

    @Override
    public int getVideoState() {
        return VideoAdManager.getInstance().getState();
    }

    @Override
    public void restoreAds() {
        // Does nothing when ads were not removed; otherwise it clears and stores the flag, then
        // reloads formats through showAllAds.
        if (adsRemoved) {
            adsRemoved = false;
            AppLogger.info("App-AD-MaxService", "ads restored");
            LocalPrefs.getInstance().putBoolean("is_removed_ads", false);
            showAllAds();
        }
    }

    @Override
    public void removeAds() {
        // Only sets and stores the flag, which later load calls check.
        adsRemoved = true;
        AppLogger.info("App-AD-MaxService", "ads Removed");
        LocalPrefs.getInstance().putBoolean("is_removed_ads", true);
    }

    @Override
    public boolean loadRemovedAdsFlag() {
        // Defaults to false when nothing is stored.
        adsRemoved = LocalPrefs.getInstance().getBoolean("is_removed_ads", false);
        if (adsRemoved) {
            AppLogger.info("App-AD-MaxService", "ads Removed");
        }
        return adsRemoved;
    }

    @Override
    public boolean loadRemovedVideoFlag() {
        videoRemoved = LocalPrefs.getInstance().getBoolean("is_removed_video", false);
        if (videoRemoved) {
            AppLogger.info("App-AD-MaxService", "rewardVideo removed");
        }
        return videoRemoved;
    }

    @Override
    public void onTestAdClick() {
        // Clicks are counted even before the SDK is ready, and the check opens the debugger once
        // the count reaches 3 and sdkReady is true.
        testAdClicks++;
        AppLogger.debug("App-AD-MaxService", "testAd click " + testAdClicks);
        maybeShowDebuggerAfterClicks();
    }
}
