/*
 * Contract for a device: an access check against a channel factory, readiness, priority,
 * configuration, session and payload, plus the lifecycle calls reset, close and onDisconnected.
 */
package app.device;

import app.cache.transport.TransportChannelFactory;
import app.discovery.rpc.ServiceDescription;
import j.a.a.h_2;

public interface DeviceService extends Readiness {

    AccessResult checkAccess(TransportChannelFactory socketFactory);

    void onDisconnected();

    h_2 getSession();

    int getPriority();

    ServiceDescription getConfig();

    void reset();

    Object getPayload();

    void close();

    public enum AccessResult {
        ALLOW, DENY, DEFAULT

    }

}
