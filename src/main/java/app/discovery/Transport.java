/*
 * Contract for a discovery transport: identified by id and name, connected with a listener, device
 * manager and change sink, then driven through start, stop, resume, reset, close, enabling and
 * configuration changes.
 */
package app.discovery;

import app.discovery.rpc.DeviceManager;
import app.transport.connect.ConnectionException;
import app.transport.connect.ConnectionFlags;

public interface Transport {

    String getTransportId();

    String getName();

    void reset();

    void close();

    void connect(Listener connectionHandler, DeviceManager config, ServiceChanges controller)
            throws ConnectionException;

    void onConfigChanged(ConnectionFlags flags);

    void stop(boolean keepDeviceRecords);

    void refreshTransport();

    void resume();

    void setEnabled(boolean enabled);

    void setState(ServiceChanges controller, boolean reset);

    void start();

}
