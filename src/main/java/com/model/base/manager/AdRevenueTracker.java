/*
 * Singleton entry point for ad revenue. logRevenue forwards the platform, source, format, unit,
 * value and currency to the Analytics service found through ServiceLocator, and does nothing when
 * none is registered.
 */
package com.model.base.manager;

import plugin.ServiceLocator;
import service.Analytics;

public class AdRevenueTracker {
    public static AdRevenueTracker instance = new AdRevenueTracker();

    public static AdRevenueTracker getInstance() {
        return instance;
    }

    /**
     * Hands a paid impression to the registered Analytics service, if any. Analytics takes no
     * mediation name, precision type or game name.
     */
    public void logRevenue(String platform, String source, String format, String unitName, double value, String currency, String mediation, int precisionType, String gameName) {
        Analytics analytics = ServiceLocator.getInstance().get(Analytics.class);
        if (analytics != null) {
            // The value and currency pass through unchanged; no rounding or conversion happens
            // here.
            analytics.trackAdImpression(platform, source, format, unitName, value, currency);
        }
    }
}
