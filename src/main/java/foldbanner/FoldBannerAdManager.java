/*
 * Reuses BannerAdManager with TOP gravity, set in the constructor before any load so that the view
 * is placed at the top. init and the two-argument setVisible never request a reload.
 */
package foldbanner;

import android.app.Activity;
import android.view.Gravity;

import com.google.auto.service.AutoService;

import banner.BannerAdManager;

/**
 * The fold banner: a second banner view, at the top of the activity. Found through ServiceLocator.
 */
@AutoService(FoldBannerAdManager.class)
public class FoldBannerAdManager extends BannerAdManager {
    public FoldBannerAdManager() {
        gravity = Gravity.TOP;
    }

    public void init(Activity activity) {
        load(activity);
    }

    public void setVisible(boolean visible, boolean force) {
        setVisible(visible, force, false);
    }
}
