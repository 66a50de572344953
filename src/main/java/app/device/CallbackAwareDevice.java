/*
 * A managed device whose configuration is set at construction and returned by the final getConfig.
 */
package app.device;

import app.discovery.rpc.ServiceDescription;

public abstract class CallbackAwareDevice extends DefaultDevice implements ManagedDevice {
    public ServiceDescription config = null;

    public CallbackAwareDevice(ServiceDescription config) {
        this.config = config;
        // getCallbackInterfaces runs from this constructor, before any subclass fields are
        // initialized, so an override must not rely on them.
        Class<?>[] callbackInterfaces = getCallbackInterfaces();
        new DeviceCallbackRegistry(callbackInterfaces);
    }

    @Override
    public final ServiceDescription getConfig() {
        return config;
    }

    public Class<?>[] getCallbackInterfaces() {
        return null;
    }
}
