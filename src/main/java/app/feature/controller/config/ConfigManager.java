/*
 * Process-wide holder of the agreement answer, which starts false each time the process starts.
 */
package app.feature.controller.config;

public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    /**
     * The answer the user gave in WelcomeDialog.
     */
    public boolean agreementAccepted;

    public static ConfigManager getInstance() {
        return instance;
    }
}
