package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK (an ad service that cannot be had here): only the members this app calls.
 */
public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTERSTITIAL");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN");

    private final String label;

    public MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
