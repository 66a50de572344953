/*
 * Marker module type with no members beyond PlatformModule.
 */
package app.platform.device;

import app.platform.PlatformModule;

public interface DeviceInfoComponent extends PlatformModule {
}
