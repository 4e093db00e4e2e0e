/*
 * Two-outcome callback for the open ad that AdService.initialize starts.
 */
package adcallback;

public interface OpenAdCallback {
    void onSuccess();

    void onFailure();
}
