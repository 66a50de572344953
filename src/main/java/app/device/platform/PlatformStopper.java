/*
 * Runnable that calls stop on the current PlatformManager when run.
 */
package app.device.platform;

import app.platform.PlatformManager;

public class PlatformStopper implements Runnable {
    public PlatformStopper(CymeRenPlatform platform) {
    }

    @Override
    public void run() {
        PlatformManager.getInstance().stop();
    }
}
