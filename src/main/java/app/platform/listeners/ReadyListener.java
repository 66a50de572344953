/*
 * Listener with a single onReady callback that takes no arguments.
 */
package app.platform.listeners;

public interface ReadyListener {
    void onReady();
}
