/*
 * Robolectric tests of the ad layer that drive MaxAdService and the banner, fold banner,
 * interstitial, video and open-ad managers, then read recorded fields on AppLovinSdk and
 * AppsFlyerLib and the revenue list filled in @Before. Each test starts from the state TestBaseApp
 * resets, so singletons, remove flags and consent begin cleared. Online settings are set through
 * Tests.setOnline, and time moves only through Tests.idle and idleFor on the main looper. Tests
 * that need the whole app call startApp, after which every format is expected to be loaded and two
 * banner impressions paid.
 */
package com.module;

import static com.module.Tests.ads;
import static com.module.Tests.idle;
import static com.module.Tests.idleFor;
import static com.module.Tests.setOnline;
import static com.module.Tests.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.model.base.BaseApp;
import com.model.base.constant.AdFormat;
import com.model.base.manager.AdRevenueTracker;
import com.module.google.ad.max.openad.MaxOpenAdManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import ads.max.MaxAdService;
import app.feature.controller.config.ConfigManager;
import banner.BannerAdManager;
import common.LocalPrefs;
import foldbanner.FoldBannerAdManager;
import interstitial.InterstitialAdManager;
import plugin.ServiceLocator;
import service.Analytics;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** format|precision type|game name of each paid impression. */
    private final List<String> revenues = new ArrayList<>();

    /**
     * The tracker is replaced before each test, so every paid impression is also recorded here;
     * calling super keeps the normal logging path.
     */
    @Before
    public void recordRevenue() {
        AdRevenueTracker.instance = new AdRevenueTracker() {
            @Override
            public void logRevenue(String platform, String source, String format, String unitName, double value, String currency, String mediation, int precisionType, String gameName) {
                // Entries look like BANNER|0| or REWARDED|3|shop: the ad format, then the
                // precision type, then the game name.
                revenues.add(format + "|" + precisionType + "|" + gameName);
                super.logRevenue(platform, source, format, unitName, value, currency, mediation, precisionType, gameName);
            }
        };
    }

    /**
     * Counts entries by format prefix; the trailing bar keeps one format name from matching a
     * longer name that begins with it.
     */
    private int paid(String format) {
        return (int) revenues.stream().filter(revenue -> revenue.startsWith(format + "|")).count();
    }

    @Test
    public void startLoadsEveryFormatOnceTheSdkIsReady() {
        startApp();
        MaxAdService ads = ads();
        assertTrue(AppLovinSdk.getInstance(BaseApp.app()).isInitialized());
        assertEquals("max", AppLovinSdk.getInstance(BaseApp.app()).mediationProvider);
        assertTrue(ads.isOpenAdReady());
        assertEquals(2, InterstitialAdManager.getInstance().getLoadState());
        assertEquals(2, ads.getVideoState());
        assertTrue(ads.isBannerShowing() && ads.isFoldBannerReady());
        assertEquals(2, paid("BANNER"));
        // Start leaves two BANNER impressions, and calling showFormatAds again afterwards must not
        // add a third.
        ads.showFormatAds();
        idle();
        assertEquals(2, paid("BANNER"));
    }

    @Test
    public void initializeReadsTheRemovedFlagsAndStartsOnce() {
        LocalPrefs.getInstance().putBoolean("is_removed_ads", true);
        LocalPrefs.getInstance().putBoolean("is_removed_video", true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaxAdService ads = ads();
        // With both remove flags stored and the agreement not accepted, initialize reads the flags
        // but leaves the SDK uninitialised.
        ads.initialize(activity, null, null, true);
        idle();
        assertTrue(MaxAdService.adsRemoved && MaxAdService.videoRemoved);
        assertFalse(AppLovinSdk.getInstance(activity).isInitialized());
        LocalPrefs.getInstance().putBoolean("is_removed_video", false);
        // Accepting the agreement lets the second call start the SDK with consent; the third call,
        // with the agreement withdrawn again, neither starts it again nor takes the consent back.
        ConfigManager.getInstance().agreementAccepted = true;
        ads.initialize(activity, null, null, true);
        ConfigManager.getInstance().agreementAccepted = false;
        ads.initialize(activity, null, null, true);
        idle();
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        // Ads are still removed, so neither the interstitial manager nor the open ad is created,
        // while video, no longer removed, loads and reaches state 2.
        assertNull(InterstitialAdManager.instance);
        assertNull(MaxOpenAdManager.getInstance().appOpenAd);
        assertEquals(2, ads.getVideoState());
    }

    @Test
    public void openAdShowsAtLaunchAndWhenTheAppComesBackToTheForeground() {
        ActivityController<MainActivity> app = startApp();
        assertEquals(1, paid("APPOPEN"));
        assertTrue(ads().isOpenAdReady());
        // Background for 31 s, then foreground: a second APPOPEN impression is expected, and
        // MainActivity logs both the shown and the closed state.
        app.pause().stop();
        idleFor(31_000);
        app.start();
        idle();
        assertEquals(2, paid("APPOPEN"));
        List<String> told = ShadowLog.getLogsForTag("MainActivity").stream().map(log -> log.msg).collect(Collectors.toList());
        assertTrue(told.containsAll(List.of("open ad shown", "open ad closed")));
        assertTrue(ads().isOpenAdReady());
    }

    @Test
    public void openAdKeepsItsSwitchGapAndRetries() {
        MaxOpenAdManager open = MaxOpenAdManager.getInstance();
        List<Integer> states = new ArrayList<>();
        open.setListener(states::add);
        // With isShowOpenAd at 0, loading still happens and uses the unit id stored in LocalPrefs,
        // but tryShowAd gives the listener nothing.
        setOnline("isShowOpenAd", "0");
        LocalPrefs.getInstance().putString("open_unit_id", "stored-open");
        open.load(BaseApp.app());
        idle();
        assertEquals("stored-open", open.adUnitId);
        open.tryShowAd();
        idle();
        assertEquals(Collections.emptyList(), states);
        setOnline("isShowOpenAd", "1");
        open.tryShowAd();
        // After a show and a destroy of the showing ad, the listener has heard 1 then 0, and a new
        // ad is loaded (state 2).
        open.appOpenAd.destroy();
        idle();
        assertEquals(List.of(1, 0), states);
        assertEquals(2, open.getLoadState());
        // Twenty seconds on, neither a plain tryShowAd nor one with openAdDuration x adds a state;
        // with openAdDuration 10 the next call gives the listener 0.
        idleFor(20_000);
        open.tryShowAd();
        setOnline("openAdDuration", "x");
        open.tryShowAd();
        idle();
        assertEquals(2, states.size());
        setOnline("openAdDuration", "10");
        open.tryShowAd();
        idle();
        assertEquals(List.of(1, 0, 0), states);
        // Each load failure in a row schedules a retry on the main looper, with the delay doubling
        // from 2 s and capped at 64 s: 2, 4, 8, 16, 32, 64, 64.
        for (long seconds : new long[]{2, 4, 8, 16, 32, 64, 64}) {
            open.onAdLoadFailed("", null);
            // The next scheduled task must fall exactly at now plus the expected delay; idleFor
            // then runs that retry before the next failure.
            assertEquals(SystemClock.uptimeMillis() + seconds * 1000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
            idleFor(seconds * 1000);
        }
        ads().destroyOpenAd();
        assertFalse(ads().isOpenAdReady());
        assertNull(open.appOpenAd);
    }

    @Test
    public void openAdUnitIdComesFromTheManifestAndWithoutOneNoAdIsMade() {
        setOnline("isShowOpenAd", "0");
        MaxOpenAdManager open = MaxOpenAdManager.getInstance();
        open.init(BaseApp.app());
        // init takes the unit id from the manifest value; once Tests.removeSetting has removed it,
        // init creates no ad at all.
        assertEquals("open-unit-placeholder", open.adUnitId);
        open.destroy();
        Tests.removeSetting("open_unit_id");
        open.init(BaseApp.app());
        assertNull(open.appOpenAd);
    }

    @Test
    public void interstitialShowsOnlyWhenLoadedAndTagsItsRevenue() {
        // Before the app starts no interstitial is loaded, so the call returns false, yet the menu
        // event still reaches AppsFlyer, as the events check below shows.
        assertFalse(ads().showInterstitial(null, "menu"));
        ActivityController<MainActivity> app = startApp();
        assertTrue(ads().showInterstitial(app.get(), "level_end"));
        idle();
        List<String> events = AppsFlyerLib.getInstance().events.stream().map(Map.Entry::getKey).collect(Collectors.toList());
        assertTrue(events.containsAll(List.of("menu", "level_end")));
        // Precision type 3 and the screen name passed to showInterstitial tag the revenue;
        // afterwards the interstitial has loaded again.
        assertTrue(revenues.contains("INTERSTITIAL|3|level_end"));
        assertEquals(2, InterstitialAdManager.getInstance().getLoadState());
    }

    @Test
    public void videoListenerHearsShownThenClosed() {
        startApp();
        List<Integer> states = new ArrayList<>();
        // With a video loaded, the listener hears 1 on display and 0 on close, the revenue carries
        // shop, and the video is ready again afterwards.
        ads().showVideoAd(null, "shop", 0, states::add);
        idle();
        assertEquals(List.of(1, 0), states);
        assertTrue(revenues.contains("REWARDED|3|shop"));
        assertEquals(2, ads().getVideoState());
        assertTrue(ads().isVideoEnabled());
        // isshowVideoAd at 0 turns video off even though a video is loaded.
        setOnline("isshowVideoAd", "0");
        assertFalse(ads().isVideoEnabled());
    }

    @Test
    public void removedVideoIsNotLoaded() {
        // With video removed it is never loaded, so showVideoAd answers 0 at once, while the
        // interstitial still loads.
        LocalPrefs.getInstance().putBoolean("is_removed_video", true);
        startApp();
        assertEquals(0, ads().getVideoState());
        assertEquals(2, InterstitialAdManager.getInstance().getLoadState());
        List<Integer> states = new ArrayList<>();
        ads().showVideoAd(null, "shop", 0, states::add);
        assertEquals(List.of(0), states);
    }

    @Test
    public void bannerIsAViewOfMainActivityUntilItIsDestroyed() {
        ActivityController<MainActivity> app = startApp();
        MaxAdService ads = ads();
        // The banner view is added to MainActivity's content frame; getBannerState is 1 while it
        // shows and 0 once hidden or set invisible.
        MaxAdView view = BannerAdManager.getInstance().adView;
        assertSame(app.get().findViewById(android.R.id.content), view.getParent());
        assertTrue(ads.isBannerShowing());
        assertEquals(1, ads.getBannerState());
        ads.hideBanner();
        assertEquals(0, ads.getBannerState());
        ads.setBannerVisible(true);
        assertEquals(1, ads.getBannerState());
        ads.setBannerVisible(false);
        assertEquals(0, ads.getBannerState());
        // Destroying an unrelated Activity keeps the banner; only destroying MainActivity clears
        // adView and detaches the view from its parent.
        Robolectric.buildActivity(Activity.class).setup().destroy();
        assertSame(view, BannerAdManager.getInstance().adView);
        app.pause().stop().destroy();
        assertNull(BannerAdManager.getInstance().adView);
        assertNull(view.getParent());
    }

    @Test
    public void foldBannerGoesThroughTheRegisteredManager() {
        MaxAdService ads = ads();
        assertFalse(ads.isFoldBannerReady());
        startApp();
        FoldBannerAdManager fold = ServiceLocator.getInstance().get(FoldBannerAdManager.class);
        // The fold banner is fetched from ServiceLocator, and its view is expected at the top of
        // its FrameLayout.
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) fold.adView.getLayoutParams()).gravity);
        assertTrue(ads.isFoldBannerReady());
        assertEquals(1, ads.getFoldBannerState());
        ads.hideFoldBanner();
        assertEquals(0, ads.getFoldBannerState());
        ads.setFoldBannerVisible(true, false);
        assertEquals(1, ads.getFoldBannerState());
    }

    @Test
    public void removeAdsStopsTheirLoadsAndRestoreAdsReloadsThem() {
        startApp();
        MaxAdService ads = ads();
        // restoreAds while ads are on adds no impressions; after removeAds stores the flag and
        // adsStarted is cleared, showFormatAds adds none either; restoreAds then clears the flag
        // and loads two more banner impressions, 2 + 2 = 4.
        ads.restoreAds();
        idle();
        assertEquals(2, paid("BANNER"));
        ads.removeAds();
        assertTrue(LocalPrefs.getInstance().getBoolean("is_removed_ads", false));
        MaxAdService.adsStarted = false;
        ads.showFormatAds();
        idle();
        assertEquals(2, paid("BANNER"));
        ads.restoreAds();
        idle();
        assertFalse(LocalPrefs.getInstance().getBoolean("is_removed_ads", true));
        assertEquals(4, paid("BANNER"));
    }

    @Test
    public void onlyOneTurnsAFormatOnAndOnlyWhileAdsAreOn() {
        MaxAdService ads = ads();
        // Format switches accept only the value 1: true turns INTER off, and isShowAd at 0 turns
        // every format off even with isShowInterAd at 1.
        assertTrue(ads.isAdEnabled() && ads.isFormatEnabled(AdFormat.INTER));
        setOnline("isShowInterAd", "true");
        assertFalse(ads.isFormatEnabled(AdFormat.INTER));
        setOnline("isShowInterAd", "1");
        setOnline("isShowAd", "0");
        assertFalse(ads.isAdEnabled());
        assertFalse(ads.isFormatEnabled(AdFormat.INTER));
    }

    @Test
    public void revenueReachesAnalyticsWithScreenNameAndPrecision() {
        // Analytics is initialised first so that revenue reaches AppsFlyer as events; the exact
        // rewarded impression is recorded as 3 with shop, and the estimated banner one as 0 with
        // an empty game name.
        ServiceLocator.getInstance().get(Analytics.class).init(BaseApp.app());
        MaxAdService.lastScreenName = "shop";
        MaxAdService.onAdRevenuePaid(ad(MaxAdFormat.REWARDED, "exact"));
        MaxAdService.onAdRevenuePaid(ad(MaxAdFormat.BANNER, "estimated"));
        assertEquals(List.of("REWARDED|3|shop", "BANNER|0|"), revenues);
        List<Map.Entry<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().events;
        // events.get(1) is the banner's ad_impression, carrying the ad fields plus af_revenue and
        // af_currency with the same value and currency.
        assertEquals("ad_impression", events.get(1).getKey());
        assertEquals(Map.of("ad_platform", "appLovin", "ad_source", "network", "ad_format", "BANNER", "ad_unit_name", "unit",
                "value", 0.5, "currency", "USD", "af_revenue", 0.5, "af_currency", "USD"), events.get(1).getValue());
    }

    /**
     * A MaxAd with a fixed unit, network and revenue of 0.5, so only the format and precision vary
     * between calls.
     */
    private static MaxAd ad(MaxAdFormat format, String precision) {
        return new MaxAd() {
            public MaxAdFormat getFormat() {
                return format;
            }

            public String getAdUnitId() {
                return "unit";
            }

            public String getNetworkName() {
                return "network";
            }

            public double getRevenue() {
                return 0.5;
            }

            public String getRevenuePrecision() {
                return precision;
            }
        };
    }

    @Test
    public void thirdTestClickOpensTheDebuggerOnce3sLater() {
        startApp();
        MaxAdService ads = ads();
        AppLovinSdk sdk = AppLovinSdk.getInstance(BaseApp.app());
        // Three test clicks open the mediation debugger 3000 ms after the third one: nothing at
        // 2999 ms, one show at 3000 ms; the 5000 ms pause before the third click does not reset
        // the count, and a fourth click does not open it again.
        ads.onTestAdClick();
        ads.onTestAdClick();
        idleFor(5000);
        assertEquals(0, sdk.mediationDebuggerShows);
        ads.onTestAdClick();
        idleFor(2999);
        assertEquals(0, sdk.mediationDebuggerShows);
        idleFor(1);
        assertEquals(1, sdk.mediationDebuggerShows);
        ads.onTestAdClick();
        idleFor(5000);
        assertEquals(1, sdk.mediationDebuggerShows);
    }

    @Test
    public void testClicksBeforeTheSdkIsReadyCount() {
        // Three clicks made before the SDK is initialised open nothing at first but still count:
        // once the app starts, the debugger opens within 3000 ms.
        for (int i = 0; i < 3; i++) {
            ads().onTestAdClick();
        }
        idleFor(5000);
        assertEquals(0, AppLovinSdk.getInstance(BaseApp.app()).mediationDebuggerShows);
        startApp();
        idleFor(3000);
        assertEquals(1, AppLovinSdk.getInstance(BaseApp.app()).mediationDebuggerShows);
    }
}
