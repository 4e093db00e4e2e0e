package com.module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.model.base.BaseApp;
import com.model.base.bean.RequestHeader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ads.max.MaxAdService;
import adservice.AdService;
import api.PostIdSender;
import callback.ResultCallback;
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
    /**
     * Starts the server once the requests made so far have been answered, so none of them reach it.
     */
    public static GameServer startServer() throws Exception {
        passMarker();
        // If server_url is missing, the empty address has no host or port, so the GameServer
        // constructor throws instead of starting.
        return new GameServer(AppConfig.getString(BaseApp.app(), "server_url", ""));
    }

    /**
     * Requests to the game server go out one at a time: once a later one has come back, the earlier
     * ones have been answered.
     */
    public static void passMarker() throws InterruptedException {
        // Either callback adds an entry, so the wait ends when any answer arrives, success or
        // error. If neither arrives in about five seconds, waitFor fails the test.
        List<String> answers = new ArrayList<>();
        PostIdSender.post("/user/marker", new RequestHeader(), Map.of(), new ResultCallback() {
            @Override
            public void onResult(String response) {
                answers.add(response);
            }

            @Override
            public void onError(int code, String message) {
                answers.add(message);
            }
        });
        waitFor(() -> !answers.isEmpty());
    }

    public static void setOnline(String key, String value) {
        // commit writes synchronously, unlike apply, so the value is already stored when the next
        // read happens.
        BaseApp.app().getSharedPreferences(RemoteConfig.PREFS_NAME, 0).edit().putString(key, value).commit();
    }

    public static void removeSetting(String key) {
        // Removes the key from the package info that Robolectric keeps for the app, so only
        // metadata reads made after this call miss it.
        shadowOf(BaseApp.app().getPackageManager()).getInternalMutablePackageInfo(BaseApp.app().getPackageName()).applicationInfo.metaData.remove(key);
    }

    public static MaxAdService ads() {
        // Throws ClassCastException if the AdService that is registered is not a MaxAdService.
        return (MaxAdService) ServiceLocator.getInstance().get(AdService.class);
    }

    /**
     * MainActivity through its lifecycle with the agreement accepted, so that the ads start and load.
     */
    public static ActivityController<MainActivity> startApp() {
        ConfigManager.getInstance().agreementAccepted = true;
        // setup drives the activity through create, start and resume. idle then runs the work
        // those steps posted, such as the SDK initialization callbacks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that fall due within that
        // time; idle runs only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds. A condition that is already true ends
        // the loop before any sleep.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checks once more after the last round, so a condition that never held fails the test
        // here.
        assertTrue(condition.getAsBoolean());
    }
}
