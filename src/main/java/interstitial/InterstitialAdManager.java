/*
 * Singleton wrapper around one MaxInterstitialAd. load builds the ad object on first use and
 * requests an ad, and show plays it only when it is ready. The hidden and display-failed callbacks
 * request the next ad, so a new load starts after every show that reaches them.
 */
package interstitial;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import adconfig.AdConfigReader;
import ads.max.MaxAdService;
import common.AppLogger;

/**
 * One interstitial ad, loaded again after each show.
 */
public class InterstitialAdManager implements MaxAdListener {
    private static final String TAG = "App-AD-InterstitialAdManager";
    public static InterstitialAdManager instance;

    public MaxInterstitialAd interstitialAd;

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void load(Activity activity) {
        // Created once with the first activity passed in; later calls only request another ad.
        if (interstitialAd == null) {
            interstitialAd = new MaxInterstitialAd(AdConfigReader.getString("inter_unit_id"), activity);
            interstitialAd.setListener(this);
            interstitialAd.setRevenueListener(MaxAdService.revenueListener);
        }
        interstitialAd.loadAd();
    }

    /**
     * 2 when an ad is loaded and ready to show, else 0.
     */
    public int getLoadState() {
        // Readiness comes from the SDK's isReady rather than from onAdLoaded, so no separate flag
        // is kept.
        return interstitialAd != null && interstitialAd.isReady() ? 2 : 0;
    }

    /**
     * Shows the loaded ad for the screen; false when none is ready.
     */
    public boolean show(String screenName) {
        // Checked first so that showAd is never called on a null or unready ad.
        if (getLoadState() != 2) {
            return false;
        }
        interstitialAd.showAd(screenName);
        return true;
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
        AppLogger.debug(TAG, "onAdDisplayed");
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A failed display also reloads, so the next show does not reuse the ad that failed.
        interstitialAd.loadAd();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }
}
