/*
 * Receives platform events; CymeRenPlatform's dispatcher calls these on the main thread.
 */
package app.device.platform;

public interface PlatformListener {
    void onStopped();
    void onStateChanged(int i);
    void onFailed(int i);
    void onConnected();
}
