/*
 * Shared socket handling for the UDP transports. j() lazily opens a DatagramSocket; i() reports it
 * open while that socket exists and is not closed; a() closes it and sets it to null, so a later
 * j() opens a new one.
 */
package transport.udp;

import app.platform.core.connect.Logger;

import j.a.a.n.e_2;
import j.a.a.n.f_2;

import java.net.DatagramSocket;
import java.net.SocketException;

public abstract class UdpBaseTransport extends e_2 {
    /**
     * Volatile because the receiver thread reads it while other threads open or close it.
     */
    public volatile DatagramSocket socket = null;

    public UdpBaseTransport() {
        super();
    }

    @Override
    public boolean i() {
        return socket != null && !socket.isClosed();
    }

    @Override
    public void a() {
        if(socket != null) {
            socket.close();
            socket = null;
            Logger.debug("TUdpBase", "Closing the Datagram socket",null);
        }
    }

    @Override
    public void j() throws f_2 {
        if(socket == null) {
            try {
                // The no-argument constructor binds to any free local port.
                socket = new DatagramSocket();
                socket.setTrafficClass(0x10); // Low delay
            } catch(SocketException e) {
                throw new f_2("Could not open a datagram socket");
            }
        }
    }
}
