package com.applovin.sdk;

/**
 * Stand-in for the AppLovin MAX SDK (an ad service that cannot be had here): only the members this app calls.
 */
public class AppLovinSdkConfiguration {
}
