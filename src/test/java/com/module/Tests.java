package com.module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.model.base.BaseApp;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ads.max.MaxAdService;
import adservice.AdService;
import app.feature.controller.config.ConfigManager;
import common.AppConfig;
import common.RemoteConfig;
import gameserver.GameServer;
import plugin.ServiceLocator;

/**
 * What the tests share: the game-server stand-in at the app's address, the online parameters, and
 * running the main looper until what the app does off it has come back.
 */
public class Tests {
    public static GameServer startServer() throws Exception {
        return new GameServer(AppConfig.getString(BaseApp.app(), "server_url", ""));
    }

    public static void setOnline(String key, String value) {
        BaseApp.app().getSharedPreferences(RemoteConfig.PREFS_NAME, 0).edit().putString(key, value).commit();
    }

    public static void removeSetting(String key) {
        shadowOf(BaseApp.app().getPackageManager()).getInternalMutablePackageInfo(BaseApp.app().getPackageName()).applicationInfo.metaData.remove(key);
    }

    public static MaxAdService ads() {
        return (MaxAdService) ServiceLocator.getInstance().get(AdService.class);
    }

    /**
     * MainActivity through its lifecycle with the agreement accepted, so that the ads start and load.
     */
    public static ActivityController<MainActivity> startApp() {
        ConfigManager.getInstance().agreementAccepted = true;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
