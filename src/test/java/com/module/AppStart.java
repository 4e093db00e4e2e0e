/*
 * Runs as a single Robolectric test that prints its findings instead of asserting them. The game
 * server is started before the activity so that the app's first requests reach it, and it is
 * stopped in finally even when a step throws. After the two clicks it waits for at least three
 * requests and then drains the main looper, so the banner state and events are read after the ads
 * have started.
 */
package com.module;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import banner.BannerAdManager;
import gameserver.GameServer;

/**
 * The start (not one of the tests): runs the app under Robolectric, the Android host here, with the
 * game-server stand-in up. The user ticks the agreement and confirms; it prints what the app logged,
 * the analytics events and what the game server received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        // Robolectric log output goes to standard out, so the run shows what the app logged.
        ShadowLog.stream = System.out;
        GameServer server = Tests.startServer();
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            System.out.println("== agreement dialog showing: " + activity.welcomeDialog.isShowing());
            activity.welcomeDialog.controlLayout.performClick();
            activity.welcomeDialog.confirmButton.performClick();
            Tests.waitFor(() -> server.received.size() >= 3);
            Tests.idle();
            System.out.println("== banner shown: " + (BannerAdManager.getInstance().getState() == 1));
            AppsFlyerLib.getInstance().events.forEach(event -> System.out.println("== analytics event: " + event));
            server.received.forEach(request -> System.out.println("== game server received: " + request));
            // The activity is taken through pause, stop and destroy before the finally block stops
            // the server.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
