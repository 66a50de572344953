/*
 * A DeviceService that carries a settable DeviceCallback handle and a label.
 */
package app.device;

import app.discovery.rpc.DeviceCallback;

public interface HandleBearingDevice extends DeviceService {

    DeviceCallback getHandle();

    String getLabel();

    void setHandle(DeviceCallback callback);
}
