/*
 * When an activity starts, it looks up the Analytics service and initialises it with the
 * application context if it is not yet enabled; every other lifecycle callback does nothing.
 */
package app.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.google.auto.service.AutoService;

import plugin.ActivityPlugin;
import plugin.ServiceLocator;

import service.Analytics;

@AutoService(ActivityPlugin.class)
public class AppsflyerActivityPlugin implements ActivityPlugin {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onCreate(Activity activity, Handler handler) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStart(Activity activity, Handler handler) {
        Analytics analytics = ServiceLocator.getInstance().get(Analytics.class);
        // The locator may hold no Analytics implementation; the isEnabled check keeps later starts
        // from running init again.
        if (analytics != null && !analytics.isEnabled()) {
            analytics.init(activity.getApplicationContext());
        }
    }
}
