/*
 * Implements PlatformBridge with a constructor that accepts its platform argument and ignores it.
 */
package app.platform;

import app.bridge.PlatformBridge;

public class AndroidBridge implements PlatformBridge {
    public AndroidBridge(AndroidPlatform androidPlatform) {
    }
}
