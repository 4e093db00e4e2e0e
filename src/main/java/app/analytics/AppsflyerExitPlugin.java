/*
 * Initialises the Analytics service with the application context when its onCreate runs, then
 * reports its exit to the stored listener with its own priority. The other callbacks only log or
 * do nothing.
 */
package app.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.auto.service.AutoService;

import plugin.ExitPlugin;
import plugin.ServiceLocator;

import callback.PluginExitListener;

import service.Analytics;

@AutoService({ExitPlugin.class})
public class AppsflyerExitPlugin implements ExitPlugin {
    public PluginExitListener listener;

    @Override
    public int getPriority() {
        // The same value is passed to onPluginExit when onCreate reports the exit.
        return 700;
    }

    @Override
    public void setListener(@Nullable PluginExitListener pluginExitListener) {
        this.listener = pluginExitListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onCreate(Activity activity, Handler handler) {
        Log.d("notification", "AppsflyerPlugin onCreate");
        // Unlike the activity plugin, this runs init on every onCreate, without checking
        // isEnabled.
        ServiceLocator.getInstance().get(Analytics.class).init(activity.getApplicationContext());
        // The listener is null if setListener was never called or was given null; in that case no
        // exit is reported.
        if (this.listener != null) {
            Log.d("notification", "AppsflyerPlugin onPluginExit");
            this.listener.onPluginExit(getPriority());
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        Log.d("notification", "AppsflyerPlugin onResume");
    }
}
