/*
 * Receive-only UDP transport that turns incoming datagrams into one byte stream. j() opens the
 * socket and starts a single Receiver thread, which appends each datagram's bytes to a shared 64
 * KiB buffer. k() copies unread bytes out of that buffer, waiting on lock when it is empty. Packet
 * boundaries are lost, since one k() call can return bytes from several datagrams. The buffer,
 * readPosition and every wait and notify all use lock. a() closes the socket, which makes receive
 * fail and ends the loop.
 */
package transport.udp;

import app.platform.core.connect.Logger;
import app.transport.connect.TaskExecutor;

import j.a.a.n.f_2;

import java.net.DatagramPacket;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UdpServerTransport extends UdpBaseTransport {
    public final Object lock = new Object();
    public TaskExecutor reader = new TaskExecutor("TUdpReader");
    public ByteBuffer buffer;
    /**
     * Index of the first unread byte; it stays between 0 and the buffer position, which marks the
     * end of the written data.
     */
    public int readPosition;

    public UdpServerTransport() {
        super();
        synchronized(lock) {
            this.buffer = ByteBuffer.wrap(new byte[65536]);
            readPosition = buffer.position();
        }
    }

    @Override
    public void a() {
        super.a();
        // Runs after the socket is closed, so the blocked receive fails and runTask can return.
        reader.shutdown(2000, 5000);
    }

    @Override
    public void c() throws f_2 {
    }

    @Override
    public void j() throws f_2 {
        super.j();
        // The socket has to exist before the Receiver starts, because runTask uses it straight
        // away.
        reader.initializeDefault(1);
        reader.execute(new Receiver());
    }

    @Override
    public void n(byte[] arr, int offset, int length) throws f_2 {
        throw new UnsupportedOperationException("Write operation is not supported on an UDP Server Socket");
    }

    @Override
    public int k(byte[] arr, int offset, int length) throws f_2 {
        /*
        The receiver writes at the buffer's position; unread data lies between readPosition and that position.
        The position is moved to readPosition for the read and restored afterwards.
         */
        synchronized(lock) {
            if(available() <= 0) {
                try {
                    // Woken by a new packet or by the final notify when the receiver stops.
                    lock.wait();
                } catch (InterruptedException e) {
                    Logger.debug("TUdpReader", "Exception when waiting for the data to become available",null);
                }
                if(available() <= 0) {
                    // Returns 0 after an interrupt or receiver shutdown with nothing arrived.
                    return 0;
                }
            }
            int end = available();
            int reset = buffer.position();

            buffer.position(readPosition);
            if(length > end) {
                // Example: position 300, readPosition 100, length 500 gives 200 available, so 200
                // bytes are copied and readPosition becomes 300.
                length = end;
            }
            buffer.get(arr, offset, length);

            readPosition = buffer.position();

            // Restoring the position means the receiver keeps appending after the last written
            // byte.
            buffer.position(reset);

            return length;
        }
    }

    public class Receiver extends TaskExecutor.TaskRunnable {

        public volatile boolean stopped = false;

        public Receiver() {
            super("TUdpReader-Receive");
        }

        @Override
        public void onCancel() {
            stopped = true;
            // Closing the socket unblocks a pending receive, so the loop can see stopped.
            socket.close();
        }

        @Override
        public void runTask() {
            // One array is reused for every packet; 65536 bytes is more than any UDP payload.
            byte[] receiveData = new byte[65536];
            while(!stopped) {
                DatagramPacket dp = new DatagramPacket(receiveData, receiveData.length);
                try {
                    socket.receive(dp);
                    int length = dp.getLength();
                    // Empty datagrams add nothing and wake no one.
                    if (length <= 0) {
                        continue;
                    }
                    synchronized(lock) {
                        int reset = buffer.position();
                        /*
                        If the received data does not fit in the remaining part of the buffer,
                        move the unread data in the buffer to the front.
                         */
                        if (length > buffer.remaining()) {
                            // Example: position 65000, readPosition 64000, 1000-byte packet with
                            // 536 bytes free. The limit becomes 65000 and the position 64000;
                            // compact moves the 1000 unread bytes to index 0 and leaves the
                            // position at 1000, so 64536 bytes are free.
                            buffer.limit(buffer.position());
                            buffer.position(readPosition);

                            buffer.compact();
                            readPosition = 0;
                        }
                        // Still too large after compacting: the packet is dropped
                        if (length > buffer.remaining()) {
                            Logger.error("TUdpReader", "Discarding UDP packet as the size is larger than buffer. Buffer Size :" + 65536 + ". Received Packet Size :" + length, null);
                        }
                        try {
                            buffer.put(dp.getData(), 0, dp.getLength());
                        } catch(BufferOverflowException e) {
                            Logger.error("TUdpReader", "BufferOverflow: Discarding UDP packet as the size is larger than buffer. Buffer Size :" + 65536 + ". Received Packet Size :" + length, null);
                        }
                        // Wake waiting readers only when new data arrived
                        if(reset != buffer.position()) {
                            lock.notifyAll();
                        }
                    }
                } catch(Exception io) {
                    // A failure while the socket is open is logged and the loop goes on; once the
                    // socket is closed the loop ends.
                    if (UdpServerTransport.this.i()) {
                        Logger.error("TUdpReader", "Exception when reading data from UDP Socket", io);
                    } else {
                        stopped = true;
                        Logger.debug("TUdpReader", "Socket closed already. Stopping continuous receive thread", null);
                    }
                }
            }
            synchronized(lock) {
                // Wakes any k() still waiting so that it returns 0 instead of blocking forever.
                lock.notifyAll();
            }
        }
    }

    public int available() {
        synchronized(lock) {
            // The count of bytes received but not yet read by k().
            return buffer.position() - readPosition;
        }
    }

}
