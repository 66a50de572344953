/*
 * Receives the platform's start and stop notifications from the listener registry.
 */
package app.platform.listeners;

public interface LifecycleListener {
    void onStart();

    void onStop();
}
