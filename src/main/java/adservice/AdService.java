/*
 * Contract for the app's ad backend, looked up at run time so that callers never name a concrete
 * network. MainActivity calls initialize once every start-up plugin is done, passing itself, its
 * main-looper handler and an open-ad callback. After that, callers toggle the banners, show
 * interstitials and video, and read the int states.
 */
package adservice;

import android.app.Activity;
import android.os.Handler;

import com.model.base.constant.AdFormat;

import adcallback.AdStateListener;
import adcallback.OpenAdCallback;

/**
 * The ads of the app, found through ServiceLocator.
 */
public interface AdService {
    boolean isAdEnabled();

    String getNetworkName();

    /**
     * MainActivity passes true for showOpenAd, and its callback only logs either outcome.
     */
    void initialize(Activity activity, Handler mainHandler, OpenAdCallback callback, boolean showOpenAd);

    void showFormatAds();

    boolean isBannerShowing();

    boolean isOpenAdReady();

    void destroyOpenAd();

    void setOpenAdListener(AdStateListener listener);

    boolean showInterstitial(Activity activity, String screenName);

    boolean isFormatEnabled(AdFormat format);

    boolean isVideoEnabled();

    void setBannerVisible(boolean visible);

    void hideBanner();

    int getBannerState();

    int getFoldBannerState();

    void hideFoldBanner();

    void setFoldBannerVisible(boolean visible, boolean force);

    boolean isFoldBannerReady();

    void showVideoAd(Activity activity, String screenName, int type, AdStateListener listener);

    int getVideoState();

    void restoreAds();

    void removeAds();

    boolean loadRemovedAdsFlag();

    boolean loadRemovedVideoFlag();

    void onTestAdClick();
}
