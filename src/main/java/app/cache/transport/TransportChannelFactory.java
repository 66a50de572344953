/*
 * A ManagedTransport that opens c_2 sockets or e_2 streams to an address and port, in a primary
 * and an alternate form; TransportManager chooses between the forms by the description's security
 * mode.
 */
package app.cache.transport;

import j.a.a.n.c_2;
import j.a.a.n.e_2;
import j.a.a.n.f_2;

public interface TransportChannelFactory extends ManagedTransport {

    c_2 openSocket(String serverAddress, int serverPort) throws f_2;

    e_2 openStream(String serverAddress, int serverPort) throws f_2;

    c_2 openAlternateSocket(String serverAddress, int serverPort) throws f_2;

    e_2 openAlternateStream(String serverAddress, int serverPort) throws f_2;
}
