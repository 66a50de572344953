/*
 * Callback that receives an e_2 to handle and may fail with f_2.
 */
package app.cache.transport;

import j.a.a.n.e_2;
import j.a.a.n.f_2;

public interface PacketHandler {

    void handlePacket(e_2 packetTransport) throws f_2;
}
