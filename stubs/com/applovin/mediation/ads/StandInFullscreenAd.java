package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/**
 * Stand-in for the AppLovin MAX SDK (an ad service that cannot be had here): only the members this app calls.
 * What the full-screen ads share. Callbacks arrive on the main looper. A load fails when the ad
 * unit id is empty. Showing a loaded ad displays it, pays its revenue and hides it again, as if
 * the user closed it at once; a rewarded ad rewards before it is hidden.
 */
abstract class StandInFullscreenAd {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The impression this stand-in serves. */
    static class StandInAd implements MaxAd {
        private final String adUnitId;
        private final MaxAdFormat format;

        StandInAd(String adUnitId, MaxAdFormat format) {
            this.adUnitId = adUnitId;
            this.format = format;
        }

        public MaxAdFormat getFormat() {
            return format;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        /**
         * Always the same network in this stub, whereas the SDK names whichever network served the
         * impression.
         */
        public String getNetworkName() {
            return "AppLovin";
        }

        /**
         * Every impression pays the same fixed amount in this stub, whereas the SDK reports each
         * impression's own revenue.
         */
        public double getRevenue() {
            return 0.001;
        }

        public String getRevenuePrecision() {
            return "exact";
        }
    }

    private final StandInAd ad;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    StandInFullscreenAd(String adUnitId, MaxAdFormat format) {
        ad = new StandInAd(adUnitId, format);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        MAIN.post(() -> {
            if (ad.getAdUnitId().isEmpty()) {
                listener.onAdLoadFailed(ad.getAdUnitId(), () -> "empty ad unit id");
            } else {
                ready = true;
                listener.onAdLoaded(ad);
            }
        });
    }

    public void showAd() {
        MAIN.post(() -> {
            if (!ready) {
                listener.onAdDisplayFailed(ad, () -> "no ad loaded");
                return;
            }
            ready = false;
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
                });
            }
            listener.onAdHidden(ad);
        });
    }

    /**
     * The placement is dropped in this stub, whereas the SDK attaches it to the shown impression.
     */
    public void showAd(String placement) {
        showAd();
    }

    public void destroy() {
        ready = false;
    }
}
