/*
 * Forwards a named event and its values to the Analytics service found through ServiceLocator.
 * When no provider is registered, the event is dropped without error.
 */
package adcontrol;

import java.util.Map;

import plugin.ServiceLocator;
import service.Analytics;

public class EventTracker {
    /**
     * Hands the event to the registered Analytics service, if any.
     */
    public static void trackEvent(String eventName, boolean flag, Map<String, Object> values) {
        Analytics analytics = ServiceLocator.getInstance().get(Analytics.class);
        if (analytics != null) {
            analytics.trackEvent(eventName, values);
        }
    }
}
