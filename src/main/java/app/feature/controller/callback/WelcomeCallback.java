/*
 * Receives the button the user picked in the welcome dialog.
 */
package app.feature.controller.callback;

public interface WelcomeCallback {
    /**
     * 1: confirmed; 0: "know more".
     */
    void onChoice(int choice);
}
