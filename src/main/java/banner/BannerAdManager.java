/*
 * Wraps one MAX banner view in a lazily created singleton. load creates the view on first use,
 * adds it to the activity's content and requests an ad, and onAdLoaded sets loaded. setVisible,
 * hide and destroy then manage the view. FoldBannerAdManager reuses all of this with a different
 * gravity.
 */
package banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import adconfig.AdConfigReader;
import ads.max.MaxAdService;
import common.AppLogger;

/**
 * One banner view, placed at the bottom of the activity that loads it.
 */
public class BannerAdManager implements MaxAdListener {
    private static final String TAG = "App-AD-BannerAdManager";
    public static BannerAdManager instance;

    public MaxAdView adView;
    public boolean loaded;
    /**
     * Read only when load first creates the view, so changing it afterwards has no effect until
     * destroy.
     */
    public int gravity = Gravity.BOTTOM;

    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    public void load(Activity activity) {
        // The view is created once and stays in the activity it was first added to; later loads
        // only request a new banner.
        if (adView == null) {
            adView = new MaxAdView(AdConfigReader.getString("banner_unit_id"), activity);
            adView.setListener(this);
            adView.setRevenueListener(MaxAdService.revenueListener);
            // 50 dp in pixels; for example, a density of 2.0 gives 100 px.
            int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
            activity.addContentView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
        }
        adView.loadAd();
    }

    /**
     * 2 when a banner is loaded, else 0.
     */
    public int getLoadState() {
        return loaded ? 2 : 0;
    }

    /**
     * 1 while the banner view is visible, else 0.
     */
    public int getState() {
        return adView != null && adView.getVisibility() == View.VISIBLE ? 1 : 0;
    }

    /**
     * A banner that has not loaded is shown only when forced; reload asks for a new banner.
     */
    public void setVisible(boolean visible, boolean force, boolean reload) {
        // setVisible(true, false, false) before onAdLoaded does nothing, while hiding always goes
        // through once the view exists.
        if (adView == null || (visible && !loaded && !force)) {
            return;
        }
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible && reload) {
            adView.loadAd();
        }
    }

    public void hide() {
        setVisible(false, true, false);
    }

    public void destroy() {
        // Removes the view from its parent, destroys it and resets loaded, so the next load builds
        // a new view.
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView.destroy();
            adView = null;
        }
        loaded = false;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // A failed load does not set loaded back to false; only destroy clears it.
        loaded = true;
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
    }

    @Override
    public void onAdHidden(MaxAd ad) {
    }

    @Override
    public void onAdClicked(MaxAd ad) {
    }
}
