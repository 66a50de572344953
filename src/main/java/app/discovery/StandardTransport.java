/*
 * Minimal transport that remembers its id and name, stores the listener and device manager given
 * at connect, and stops itself through CompareUtils.notifyStop, including whenever configuration
 * flags show no wifiEth.
 */
package app.discovery;

import app.discovery.rpc.DeviceManager;
import app.transport.connect.ConnectionException;
import app.transport.connect.ConnectionFlags;
import app.util.CompareUtils;

import java.util.HashMap;
import java.util.Map;

public class StandardTransport extends AbstractTransport {
    /**
     * Public static map filled once, with two fixed entries, when the class loads.
     */
    public static final Map<String, String> DEFAULT_MAP = new HashMap<String, String>();
    static {
        DEFAULT_MAP.put("inet", "icinet");
        DEFAULT_MAP.put("cloud", "ictcomm");
    }
    public Listener state;
    public DeviceManager config;
    public final String transportId;
    public final String transportName;

    public StandardTransport(String transportId, String transportName) {
        this.transportId = transportId;
        this.transportName= transportName;
    }

    @Override
    public void connect(Listener state, DeviceManager config, ServiceChanges controller)
            throws ConnectionException {
        // The ServiceChanges argument is not kept; stop later passes the stored state and config
        // to notifyStop.
        this.state = state;
        this.config = config;
    }

    @Override
    public String getName() {
        return transportName;
    }

    @Override
    public String getTransportId() {
        return transportId;
    }

    @Override
    public void stop(boolean keepDeviceRecords) {
        CompareUtils.notifyStop(this, state, config);
    }

    @Override
    public void onConfigChanged(ConnectionFlags flags) {
        // Losing wifiEth stops the transport without keeping device records; other flag changes
        // are ignored here.
        if (!flags.wifiEth) {
            stop(false);
        }
    }
}
