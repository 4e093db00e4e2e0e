/*
 * Callback that reports when an ad appears on screen or goes away.
 */
package adcallback;

public interface AdStateListener {
    /**
     * 1: the ad is shown; 0: it is hidden, or could not be shown.
     */
    void onStateChanged(int newState);
}
