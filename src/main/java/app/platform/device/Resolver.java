/*
 * Module that picks one device from an array, given a device tag.
 */
package app.platform.device;

import app.device.Device;
import app.device.marker.DeviceTag;
import app.platform.PlatformModule;

public interface Resolver extends PlatformModule {
    Device resolve(Device[] devices, DeviceTag tag);
}
