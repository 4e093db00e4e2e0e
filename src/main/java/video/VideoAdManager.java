/*
 * Keeps one lazily created AppLovin MAX rewarded ad for the process and relays its display
 * callbacks to the AdStateListener given by the latest show call. load must run before show can
 * succeed, because load creates the ad, registers this object and the shared MaxAdService revenue
 * listener, and starts loading. The ad reloads itself after it is hidden or fails to display, so
 * no further load call is needed between shows.
 */
package video;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import adcallback.AdStateListener;
import adconfig.AdConfigReader;
import ads.max.MaxAdService;
import common.AppLogger;

/**
 * One rewarded video, loaded again after each show. The listener of a show hears 1 when the video
 * is shown and 0 when it is closed or cannot be shown.
 */
public class VideoAdManager implements MaxRewardedAdListener {
    private static final String TAG = "App-AD-VideoAdManager";
    /**
     * Public and not final; after it is set to null, the next getInstance builds a fresh manager
     * that has no ad until load runs.
     */
    public static VideoAdManager instance;

    public MaxRewardedAd rewardedAd;
    public AdStateListener listener;

    public static synchronized VideoAdManager getInstance() {
        if (instance == null) {
            instance = new VideoAdManager();
        }
        return instance;
    }

    public void load(Activity activity) {
        // The ad and its listeners are created only on the first call; later calls just load the
        // same ad again and ignore the Activity passed.
        if (rewardedAd == null) {
            rewardedAd = MaxRewardedAd.getInstance(AdConfigReader.getString("video_unit_id"), activity);
            rewardedAd.setListener(this);
            rewardedAd.setRevenueListener(MaxAdService.revenueListener);
        }
        rewardedAd.loadAd();
    }

    /**
     * 2 when a video is loaded and ready to show, else 0.
     */
    public int getState() {
        return rewardedAd != null && rewardedAd.isReady() ? 2 : 0;
    }

    public void show(String screenName, AdStateListener listener) {
        this.listener = listener;
        // The listener is stored before the check so that the display and hide callbacks of this
        // show reach it; when no video is ready it hears 0 at once and nothing is shown.
        if (getState() == 2) {
            rewardedAd.showAd(screenName);
        } else {
            listener.onStateChanged(0);
        }
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        AppLogger.debug(TAG, "onUserRewarded");
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        AppLogger.debug(TAG, "onAdLoaded");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        AppLogger.debug(TAG, "onAdLoadFailed " + error.getMessage());
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        listener.onStateChanged(1);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        listener.onStateChanged(0);
        // Reloading after a failed display means the next show can find a ready video without
        // another load call.
        rewardedAd.loadAd();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        listener.onStateChanged(0);
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }
}
