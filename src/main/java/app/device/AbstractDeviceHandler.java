/*
 * A handle-bearing device whose configuration is a ServiceDescription with flags, access level and
 * security all zero. It has a null label and keeps its DeviceCallback handle in a public field.
 */
package app.device;

import app.discovery.rpc.DeviceCallback;
import app.discovery.rpc.ServiceDescription;

public abstract class AbstractDeviceHandler extends DefaultDevice implements HandleBearingDevice {
    public DeviceCallback handle;

    @Override
    public ServiceDescription getConfig() {
        // A new object on each call, so a caller may change it without affecting later calls.
        ServiceDescription rd = new ServiceDescription();
        rd.flags = 0;
        rd.accessLevel = 0;
        rd.security = 0;
        return rd;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public DeviceCallback getHandle() {
        return handle;
    }

    @Override
    public void setHandle(DeviceCallback callback) {
        this.handle = callback;
    }
}
