package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK (an attribution service that cannot be had here): only the members this app calls.
 */
public class AFLogger {
    public enum LogLevel {
        NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE
    }
}
