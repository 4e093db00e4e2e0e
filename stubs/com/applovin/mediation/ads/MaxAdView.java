package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

/**
 * Stand-in for the AppLovin MAX SDK (an ad service that cannot be had here): only the members this app calls.
 * A banner view: once it loads it is displayed, as a plain grey bar, and its revenue is paid.
 */
public class MaxAdView extends FrameLayout {
    private final StandInFullscreenAd.StandInAd ad;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        ad = new StandInFullscreenAd.StandInAd(adUnitId, MaxAdFormat.BANNER);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Loads once and never refreshes in this stub, whereas the SDK's banner reloads on its own
     * timer until auto-refresh is stopped.
     */
    public void loadAd() {
        StandInFullscreenAd.MAIN.post(() -> {
            if (ad.getAdUnitId().isEmpty()) {
                listener.onAdLoadFailed(ad.getAdUnitId(), () -> "empty ad unit id");
                return;
            }
            listener.onAdLoaded(ad);
            setBackgroundColor(Color.GRAY);
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    public void destroy() {
        setBackgroundColor(Color.TRANSPARENT);
    }
}
