/*
 * Base for the per-format ad managers. Subclasses supply init, requestAd, the listener, the load
 * state and destroy, and load chooses between init and requestAd.
 */
package app.feature.ads.mediation.manager;

import android.content.Context;

import adcallback.AdStateListener;

/**
 * One ad format's manager: the first load() sets it up, later ones request a new ad.
 */
public abstract class BaseAdManager {
    /**
     * Set by the first load(); destroy() clears it, so that the next load() sets up again.
     */
    protected boolean started;

    public abstract void init(Context context);

    public abstract void requestAd();

    public abstract void setListener(AdStateListener listener);

    /**
     * 2 when an ad is loaded and ready to show, else 0.
     */
    public abstract int getLoadState();

    public abstract void destroy();

    public void load(Context context) {
        if (started) {
            requestAd();
        } else {
            // started is set before init runs, so a load call made from inside init reaches
            // requestAd instead of running init a second time.
            started = true;
            init(context);
        }
    }
}
