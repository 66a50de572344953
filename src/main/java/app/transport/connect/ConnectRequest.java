/*
 * Builds a DescriptionFilter whose inherited sid and device fields are set from the constructor
 * arguments.
 */
package app.transport.connect;

import app.discovery.rpc.Device;
import app.discovery.rpc.DescriptionFilter;

public class ConnectRequest extends DescriptionFilter {
    public ConnectRequest(final String sid, final Device device) {
        this.sid = sid;
        this.device = device;
    }
}
