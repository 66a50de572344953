/*
 * Server end of an in-process connection. e() marks the server open and registers it in the shared
 * registry under serviceId. Clients pass a peer MemoryTransport to enqueueConnection, which puts
 * it on a bounded queue. b() blocks on that queue, then opens and returns each peer with the
 * server's timeout. c(), which d() also calls, removes the registration, marks the server closed
 * and pushes POISON_PILL so a blocked b() wakes up and returns null. e() has to run first, since
 * both enqueueConnection and b() reject a closed server.
 */
package transport.memory;

import app.platform.core.connect.Logger;

import j.a.a.n.c_2;
import j.a.a.n.e_2;
import j.a.a.n.f_2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MemoryServerTransport extends c_2 {
    /**
     * A sentinel that b() recognises by identity and never opens, so its null registry is never
     * touched.
     */
    public static final MemoryTransport POISON_PILL = new MemoryTransport(null, "poison", 0, false);
    public final MemoryRegistry registry;

    public final String serviceId;
    /**
     * Copied onto each accepted transport, so it becomes that transport's read and write timeout.
     */
    public int timeout;
    /*
    Read by other threads without locking, hence volatile.
     */
    public volatile boolean open = false;

    /**
     * Holds at most 200 pending clients; enqueueConnection waits up to 1000 ms for a free slot.
     */
    public BlockingQueue<MemoryTransport> queue = new LinkedBlockingQueue<MemoryTransport>(200);


    public MemoryServerTransport(MemoryRegistry registry, String serviceId, int timeout) {
        this.registry = registry;
        this.serviceId = serviceId;
        this.timeout = timeout;
    }

    @Override
    public e_2 b() throws f_2 {
        if (!open) {
            throw new f_2(6, "Can't accept while TWpMemoryServerTransport closed! ");
        }
        try {
            // Blocks until a client or the poison pill arrives.
            MemoryTransport result = queue.take();
            // Anything taken after close is not handed out, even a real client.
            if(open && result != POISON_PILL) {
                result.timeout = this.timeout;
                // Accepted peers are built with serverSide false, so j() only marks them open.
                result.j();
                return result;
            } else {
                // Pending clients are dropped once the server is closed.
                queue.clear();
            }
        } catch(InterruptedException e) {
            // An interrupt is logged and, like a close, ends with a null return.
            Logger.info("TWpMemoryServerTransport", "Server socket interrupted",  null);
        }
        return null;
    }

    @Override
    public void d() {
        c();
    }

    @Override
    public void c() {
        // Only the first call after e() has any effect.
        if (open) {
            Logger.debug("TWpMemoryServerTransport", "Closing server transport " + serviceId, null);
            // Uses the same lock as MemoryTransport.j, so a client never enqueues between the
            // removal and the close.
            synchronized(registry) {
                if(serviceId != null) {
                    registry.services.remove(serviceId);
                }
            }
            open = false;
            queue.offer(POISON_PILL);
        }
    }

    @Override
    public void e() {
        // Set before registering, so a client that finds this server in the map sees it open.
        open = true;
        synchronized(registry) {
            if(serviceId != null) {
                // An earlier server under the same ID is replaced.
                registry.services.put(serviceId, this);
            }
        }
    }

    public void enqueueConnection(MemoryTransport client) throws f_2 {
        if (open) {
            try {
                if (queue.offer(client, 1000, TimeUnit.MILLISECONDS) == false) {
                    // The queue stayed full for the whole wait
                    throw new f_2("Connection failed. Server transport is busy.");
                }
            } catch (InterruptedException e) {
                throw new f_2("Interrupted when making connection");
            } catch (NullPointerException e) {
                // Thrown by offer when client param is null
                throw new f_2("Transport is null");
            }
        } else {
            throw new f_2(1, "Server socket is not running");
        }
    }
}
