/*
 * Runs as the application's onCreate before every test and clears the state Robolectric carries
 * between tests, then lets the real BaseApp startup run. Reflection first nulls the AppInitializer
 * singleton and puts ProcessLifecycleOwner back to its not-yet-started counters and flags. The
 * startup provider is then recreated, and the ad, analytics, consent, config and logging
 * singletons are reset. Only after that does super.onCreate start the app, so every test begins
 * from the same state.
 */
package com.model.base;

import android.os.SystemClock;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.model.base.manager.AdRevenueTracker;
import com.module.google.ad.max.openad.MaxOpenAdManager;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import ads.max.MaxAdService;
import app.analytics.AppsflyerHelper;
import app.feature.controller.config.ConfigManager;
import banner.BannerAdManager;
import common.AppLogger;
import interstitial.InterstitialAdManager;
import plugin.ServiceLocator;
import video.VideoAdManager;

/**
 * Robolectric takes this class ("Test" + the manifest's application) for every test and for the
 * start. It creates the androidx.startup provider that Android would create from the manifest, and
 * resets the process-wide singletons and the clock, which Robolectric keeps from one test to the next.
 */
public class TestBaseApp extends BaseApp {
    @Override
    public void onCreate() {
        try {
            set(null, AppInitializer.class, "sInstance", null);
            // Counters at 0 with pauseSent and stopSent true match a process that has never been
            // started, so the first activity start of a test dispatches a fresh ON_START.
            Object owner = ProcessLifecycleOwner.get();
            set(owner, owner.getClass(), "startedCounter", 0);
            set(owner, owner.getClass(), "resumedCounter", 0);
            set(owner, owner.getClass(), "pauseSent", true);
            set(owner, owner.getClass(), "stopSent", true);
        } catch (ReflectiveOperationException e) {
            // If one of these private fields cannot be found or set, every test fails at start
            // instead of running with leftover state.
            throw new IllegalStateException(e);
        }
        // This must follow the AppInitializer reset, so that the provider runs its initializers
        // against a new AppInitializer.
        Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
        ServiceLocator.getInstance().services.clear();
        AppsflyerHelper.instance = null;
        AppsFlyerLib.instance = null;
        AppLovinSdk.instance = null;
        AppLovinPrivacySettings.setHasUserConsent(false, this);
        ConfigManager.getInstance().agreementAccepted = false;
        MaxAdService.adsStarted = false;
        MaxAdService.adsRemoved = false;
        MaxAdService.videoRemoved = false;
        MaxAdService.lastScreenName = "";
        // The open-ad manager instance is kept; after destroy, its fields are put back one by one
        // to their cold-start values.
        MaxOpenAdManager open = MaxOpenAdManager.getInstance();
        open.destroy();
        open.coldStart = true;
        open.lastShowTime = 0;
        open.retryCount = 0;
        open.loading = false;
        open.openListener = null;
        BannerAdManager.instance = null;
        InterstitialAdManager.instance = null;
        VideoAdManager.instance = null;
        // A new tracker instead of null; AdsTest swaps in its own recording subclass in its
        // @Before.
        AdRevenueTracker.instance = new AdRevenueTracker();
        AppLogger.debugEnabled = false;
        // The test clock starts near 1970; a device's starts at today's date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        super.onCreate();
    }

    /**
     * Writes a field that may be private; a null target addresses a static field.
     */
    private static void set(Object target, Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
