package com.module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.model.base.BaseApp;

import java.util.function.BooleanSupplier;

import common.AppConfig;
import common.RemoteConfig;
import gameserver.GameServer;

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
