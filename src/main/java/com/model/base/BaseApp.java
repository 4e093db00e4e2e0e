/*
 * Application class that exposes itself statically and tracks the resumed activity. onCreate
 * stores the instance and registers lifecycle callbacks: a resume sets the current activity and a
 * pause clears it. Once the application is created, app() and getActivity() work from anywhere.
 */
package com.model.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class BaseApp extends Application {
    private static BaseApp app;
    private static Activity resumedActivity;

    /**
     * Null until onCreate has run.
     */
    public static BaseApp app() {
        return app;
    }

    /**
     * The activity now resumed, or null when none is.
     */
    public static Activity getActivity() {
        return resumedActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        resumedActivity = null;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Clears only when the paused activity is the current one, so a late pause of
                // activity A after activity B has resumed does not erase B.
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
