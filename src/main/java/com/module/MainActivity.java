/*
 * Finds the ExitPlugin and ActivityPlugin implementations with ServiceLoader in onCreate, then
 * forwards each lifecycle call to them, ExitPlugins first. The ExitPlugin priorities form the set
 * of steps still pending, and onPluginExit removes each one as it reports. The last report either
 * starts the ads or shows the welcome dialog, whose dismissal starts them. startAds hands this
 * activity and the main handler to the AdService.
 */
package com.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.module.controller.dialogs.WelcomeDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import adcallback.OpenAdCallback;
import adservice.AdService;
import app.feature.controller.config.ConfigManager;
import callback.PluginExitListener;
import plugin.ActivityPlugin;
import plugin.ExitPlugin;
import plugin.ServiceLocator;

/**
 * The launcher. It hands its lifecycle to every registered plugin. Once every ExitPlugin is done,
 * it asks for the agreement while it is not accepted, then starts the ads.
 */
public class MainActivity extends Activity implements PluginExitListener {
    private static final String TAG = "MainActivity";

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List<ExitPlugin> exitPlugins = new ArrayList<>();
    public final List<ActivityPlugin> activityPlugins = new ArrayList<>();
    /**
     * Holds priorities, not plugins: two ExitPlugins with the same priority count as one step, and
     * the first report for that priority completes it.
     */
    public final Set<Integer> pendingExits = new HashSet<>();
    public WelcomeDialog welcomeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every listener and pending priority is registered before any plugin's onCreate runs, so
        // a plugin that reports from inside its own onCreate still finds its priority pending.
        for (ExitPlugin plugin : ServiceLoader.load(ExitPlugin.class, getClassLoader())) {
            plugin.setListener(this);
            exitPlugins.add(plugin);
            pendingExits.add(plugin.getPriority());
        }
        for (ActivityPlugin plugin : ServiceLoader.load(ActivityPlugin.class, getClassLoader())) {
            activityPlugins.add(plugin);
        }
        for (ExitPlugin plugin : exitPlugins) {
            plugin.onCreate(this, handler);
        }
        for (ActivityPlugin plugin : activityPlugins) {
            plugin.onCreate(this, handler);
        }
    }

    @Override
    public void onPluginExit(int priority) {
        Log.i(TAG, "plugin done: " + priority);
        // remove returns false for an unknown or repeated priority, so a duplicate report cannot
        // start the ads a second time.
        if (pendingExits.remove(priority) && pendingExits.isEmpty()) {
            if (ConfigManager.getInstance().agreementAccepted) {
                startAds();
            } else {
                // The choice is only logged. The ads start on dismissal whatever the user picked,
                // and consent is read later from ConfigManager through AgreementConsentProvider.
                welcomeDialog = new WelcomeDialog(this, choice -> Log.i(TAG, "agreement choice: " + choice), false);
                welcomeDialog.setOnDismissListener(dialog -> startAds());
                welcomeDialog.show();
            }
        }
    }

    private void startAds() {
        // Requires a registered AdService provider; get returns null when there is none.
        AdService adService = ServiceLocator.getInstance().get(AdService.class);
        Log.i(TAG, "starting ads: " + adService.getNetworkName());
        // The callback only logs either outcome; nothing else waits on it.
        adService.initialize(this, handler, new OpenAdCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "open ad shown");
            }

            @Override
            public void onFailure() {
                Log.i(TAG, "open ad closed");
            }
        }, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ExitPlugin has no onStart hook, so only ActivityPlugins receive this call.
        for (ActivityPlugin plugin : activityPlugins) {
            plugin.onStart(this, handler);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ExitPlugin plugin : exitPlugins) {
            plugin.onResume();
        }
        for (ActivityPlugin plugin : activityPlugins) {
            plugin.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Plugins pause before super.onPause and are destroyed before super.onDestroy, whereas in
        // create and resume super runs first.
        for (ExitPlugin plugin : exitPlugins) {
            plugin.onPause();
        }
        for (ActivityPlugin plugin : activityPlugins) {
            plugin.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (ExitPlugin plugin : exitPlugins) {
            plugin.onDestroy();
        }
        for (ActivityPlugin plugin : activityPlugins) {
            plugin.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ExitPlugin plugin : exitPlugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
        for (ActivityPlugin plugin : activityPlugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
