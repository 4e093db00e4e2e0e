/*
 * Lifecycle hooks that MainActivity forwards after its ExitPlugins; onCreate and onStart receive
 * the activity and the main-looper handler, and the other hooks receive nothing.
 */
package plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

/**
 * Hears MainActivity's lifecycle. Registered for ServiceLoader.
 */
public interface ActivityPlugin {
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onCreate(Activity activity, Handler handler);

    void onDestroy();

    void onPause();

    void onResume();

    void onStart(Activity activity, Handler handler);
}
