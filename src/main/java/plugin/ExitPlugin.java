/*
 * The same hooks as ActivityPlugin without onStart, plus a priority and a listener. MainActivity
 * sets the listener before onCreate and uses the priority to identify the step that must finish.
 */
package plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import callback.PluginExitListener;

/**
 * Hears MainActivity's lifecycle and tells its listener when it is done with the start, which waits
 * for every ExitPlugin. Registered for ServiceLoader.
 */
public interface ExitPlugin {
    int getPriority();

    void setListener(PluginExitListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onCreate(Activity activity, Handler handler);

    void onDestroy();

    void onPause();

    void onResume();
}
