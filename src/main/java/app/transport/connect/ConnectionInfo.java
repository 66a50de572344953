package app.transport.connect;

import app.discovery.rpc.Route;

/**
 * Holds the address and route used to set up a connection.
 */
public class ConnectionInfo {
    public String address;
    public Route device;

    /**
     * Copies both fields by reference at construction; later changes to the builder do not reach
     * this object.
     */
    public ConnectionInfo(final ConnectionInfoBuilder builder) {
        this.address = builder.address;
        this.device = builder.device;
    }

    /**
     * Collects the values that are copied into a {@link ConnectionInfo}.
     */
    public static class ConnectionInfoBuilder {
        public String address;
        public Route device;
    }

}
