/*
 * Base device that answers the DeviceService queries with fixed defaults: not ready, priority 0
 * and AccessResult.DEFAULT. It leaves reset, close and onDisconnected empty; subclasses still
 * supply getSession, getConfig and getPayload.
 */
package app.device;

import app.cache.transport.TransportChannelFactory;

public abstract class DefaultDevice implements DeviceService {
    @Override
    public void onDisconnected() {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public DeviceService.AccessResult checkAccess(TransportChannelFactory socketFactory) {
        return DeviceService.AccessResult.DEFAULT;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void reset() {
    }

    @Override
    public void close() {
    }
}
