package com.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.model.base.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.feature.controller.config.ConfigManager;
import gameserver.GameServer;
import plugin.ServiceLocator;
import service.Analytics;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startRunsTheExitPluginThenTheAds() throws Exception {
        GameServer server = Tests.startServer();
        try {
            // Set before the activity is built, because the flag decides whether the ads start
            // during setup.
            ConfigManager.getInstance().agreementAccepted = true;
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(ServiceLocator.getInstance().get(Analytics.class).isEnabled());
            assertEquals("placeholder-appsflyer-key", AppsFlyerLib.getInstance().devKey);
            assertTrue(activity.pendingExits.isEmpty());
            Tests.idle();
            assertTrue(AppLovinSdk.getInstance(BaseApp.app()).isInitialized());
            Tests.waitFor(() -> server.received.size() == 3);
        } finally {
            // In finally, so a failed assertion still closes the server and frees its address for
            // the next test.
            server.stop();
        }
    }
}
