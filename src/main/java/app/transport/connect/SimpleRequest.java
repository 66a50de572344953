package app.transport.connect;

import app.discovery.rpc.DescriptionFilter;

/**
 * Filter selecting service sid on any device.
 */
public class SimpleRequest extends DescriptionFilter {
    public SimpleRequest(final String sid) {
        this.sid = sid;
    }
}
