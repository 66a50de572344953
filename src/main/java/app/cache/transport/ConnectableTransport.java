/*
 * Extends ManagedTransport with a connection state and with calls that open channels and sockets
 * from a TransportConfig, negotiate given a c_2, and map between Route values, names and e_2
 * streams.
 */
package app.cache.transport;

import app.discovery.rpc.Route;
import app.transport.connect.ConnectionFlags;
import j.a.a.n.c_2;
import j.a.a.n.e_2;
import j.a.a.n.f_2;

public interface ConnectableTransport extends ManagedTransport {
    boolean isConnected();

    e_2 openChannel(TransportConfig config) throws f_2;

    String getSerialName(Route route);

    void addListener(ConnectionFlags connectionFlags);

    String negotiate(c_2 transport, boolean z) throws f_2;

    Route createHandle(String str, e_2 transport);

    e_2 openSocket(TransportConfig config) throws f_2;

    c_2 getSocket() throws f_2;

    String serialize(e_2 transport) throws f_2;

    Route getSettingsInfo() throws f_2;

    c_2 getConnection() throws f_2;

    Route lookup(String str) throws f_2;
}
