/*
 * Collects analytics calls and forwards them to AppsflyerHelper once init has run; before that,
 * each call is queued in pendingEvents and init replays the queue in call order.
 * trackAdImpression, trackUserDay and trackUserTime all go through trackEvent, so the choice
 * between queueing and sending is made in one place. AutoService registers the class as an
 * implementation of the Analytics service.
 */
package app.analytics;

import android.content.Context;

import com.google.auto.service.AutoService;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import service.Analytics;

@AutoService({Analytics.class})
public class AnalyticsTracker implements Analytics {
    // Set to true by init; while it is false, trackEvent queues instead of sending.
    public boolean enabled = false;
    // One entry per call, replayed in the order of the calls.
    public final List<Map.Entry<String, Map<String, Object>>> pendingEvents = new ArrayList<>();

    @Override
    public void init(Context context) {
        AppsflyerHelper.getInstance().init(context);
        // Must be set before the replay loop, or each replayed trackEvent would add to
        // pendingEvents while it is being iterated and throw ConcurrentModificationException.
        this.enabled = true;
        for (Map.Entry<String, Map<String, Object>> event : this.pendingEvents) {
            trackEvent(event.getKey(), event.getValue());
        }
        this.pendingEvents.clear();
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void trackAdImpression(String platform, String source, String format, String unitName, Double value, String currency) {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("ad_platform", platform);
        hashMap.put("ad_source", source);
        hashMap.put("ad_format", format);
        hashMap.put("ad_unit_name", unitName);
        hashMap.put("value", value);
        hashMap.put("currency", currency);
        // Revenue and currency are stored twice, under the plain keys and under the af_ prefixed
        // keys.
        hashMap.put("af_revenue", value);
        hashMap.put("af_currency", currency);
        trackEvent("ad_impression", hashMap);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> map) {
        if (this.enabled) {
            // A queued null map stays null in the queue and is only replaced here, at send time,
            // because the helper iterates the map's keys when debug logging is on.
            if (map == null) {
                map = new HashMap<>();
            }
            AppsflyerHelper.getInstance().trackEvent(eventName, map);
            return;
        }
        this.pendingEvents.add(new AbstractMap.SimpleEntry<>(eventName, map));
    }

    @Override
    public void trackUserDay(int day) {
        // For example, day 3 gives the event "user_day_3"; Locale.ENGLISH keeps the digits ASCII
        // whatever the device locale is.
        trackEvent(String.format(Locale.ENGLISH, "user_day_%d", day), new HashMap<>());
    }

    @Override
    public void trackUserTime(int time) {
        trackEvent(String.format(Locale.ENGLISH, "user_time_%d", time), new HashMap<>());
    }
}
