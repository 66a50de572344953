/*
 * An empty marker interface that declares no methods.
 */
package app.device.marker;

public interface DeviceTag {
}
