/*
 * Interface whose callers add key-value parameters one by one, then call send.
 */
package service;

public interface AttributionReporter {
    void addParam(String key, String value);

    void send();
}
