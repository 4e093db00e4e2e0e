/*
 * The one question the ad code asks about the user: is consent given?
 */
package adservice;

public interface ConsentProvider {
    boolean hasUserConsent();
}
