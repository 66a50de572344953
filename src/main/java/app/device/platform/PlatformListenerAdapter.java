/*
 * Adapts a CymeRenPlatform to PlatformConfig.ConfigListener; CymeRenPlatform creates one for its
 * listenerAdapter field.
 */
package app.device.platform;

import app.platform.PlatformConfig;

public class PlatformListenerAdapter implements PlatformConfig.ConfigListener {

    public PlatformListenerAdapter(CymeRenPlatform platform) {
    }
}
