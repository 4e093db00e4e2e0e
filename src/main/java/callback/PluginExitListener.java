/*
 * Lets an ExitPlugin tell MainActivity that its start-up step is finished.
 */
package callback;

public interface PluginExitListener {
    /**
     * The plugin of that priority is done.
     */
    void onPluginExit(int priority);
}
