package transport.udp;

import lib.text.CompareUtils;

import j.a.a.n.f_2;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * UDP Client Transport doesn't have a reader thread, and can only write
 */
public class UdpClientTransport extends UdpBaseTransport {
    /**
     * Writes accumulate in a 65536-byte buffer and c() sends them all as a single datagram.
     */
    public final Object lock = new Object();
    public ByteBuffer buffer;
    public InetSocketAddress remoteAddress;


    public UdpClientTransport(String remoteHost, int remotePort) {
        super();
        // Fails fast on an empty host; the socket itself is created later by j().
        if(CompareUtils.isEmpty(remoteHost)) {
            throw new IllegalArgumentException("Remote host cannot be null");
        }
        this.remoteAddress = new InetSocketAddress(remoteHost, remotePort);
        this.socket = null;
        synchronized (lock) {
            this.buffer = ByteBuffer.wrap(new byte[65536]);
        }
    }

    @Override
    public void c() throws f_2 {
        synchronized (lock) {
            try {
                // flip sets limit to the bytes written and position to 0; clear() afterwards
                // resets for the next message.
                buffer.flip(); // Flipping the buffer makes limit = buffer position, so we can read the buffer
                int size = buffer.limit();
                byte[] buf = new byte[size];
                buffer.get(buf, 0, buffer.limit());
                DatagramPacket dp = new DatagramPacket(buf, 0, size, remoteAddress);

                // Requires j() first, otherwise socket is null; on a send failure the buffer is
                // still cleared and the data is dropped.
                socket.send(dp);
            } catch (IOException ex) {
                throw new f_2("Exception when writing data from UDP Socket", ex);
            } finally {
                buffer.clear();
            }
        }
    }

    @Override
    public int k(byte[] arr, int offset, int length) throws f_2 {
        throw new UnsupportedOperationException("Read is not supported on an UDP Client");
    }

    @Override
    public void n(byte[] arr, int offset, int length) throws f_2 {
        synchronized (lock) {
            try {
                // Total bytes between flushes are capped at 65536; the overflowing chunk is
                // rejected and earlier data stays buffered.
                buffer.put(arr, offset, length);
            } catch(BufferOverflowException e) {
                throw new f_2("Messages more than 65536 are not supported. Failed message size :" + length);
            }
        }
    }

}
