package com.applovin.mediation;

/**
 * Stand-in for the AppLovin MAX SDK (an ad service that cannot be had here): only the members this app calls.
 * One impression of an ad.
 */
public interface MaxAd {
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    double getRevenue();

    /** "exact" when the revenue is the network's own figure. */
    String getRevenuePrecision();
}
