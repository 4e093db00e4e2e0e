/*
 * Analytics contract: init with a Context, an enabled check, then reports of ad impressions, named
 * events and user day and time counts.
 */
package service;

import android.content.Context;

import java.util.Map;

public interface Analytics {
    void init(Context context);

    boolean isEnabled();

    void trackAdImpression(String platform, String source, String format, String unitName, Double value, String currency);

    void trackEvent(String eventName, Map<String, Object> map);

    void trackUserDay(int day);

    void trackUserTime(int time);
}
