/*
 * One end of an in-memory byte stream between two threads of the same process. An instance built
 * with serverSide true makes a peer in j(), cross-connects two pipes between itself and that peer,
 * and puts the peer on the queue of the server registered under the same serviceId; the server's
 * accept then opens the peer. k() reads and n() writes on a two-thread executor, so each call can
 * be bounded by timeout. a() flushes, marks the transport closed and shuts the executor down. The
 * volatile open flag gates every read and write.
 */
package transport.memory;

import app.platform.core.connect.Logger;

import j.a.a.n.f_2;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MemoryTransport extends j.a.a.n.a_2 {
    public final MemoryRegistry registry;
    public int timeout;
    public final ExecutorService executor;
    public final String serviceId;
    public boolean serverSide = true;
    /*
    Read by other threads without locking, hence volatile.
     */
    public volatile boolean open = false;

    public MemoryTransport(MemoryRegistry registry, String serviceId, int timeout, boolean serverSide) {
        this.registry = registry;
        // For a peer built in j(), the initiating side's input is connected to this
        // constructor-made pipe, so whatever the peer writes reaches that side.
        b = new PipedOutputStream();
        this.timeout = timeout;
        this.serviceId = serviceId;
        this.serverSide = serverSide;
        // Two threads let a blocked read and a blocked write run at the same time.
        this.executor = Executors.newFixedThreadPool(2);
    }

    @Override
    public boolean i() {
        return open;
    }

    @Override
    public void a() {
        // Closing twice, or closing an unopened transport, does nothing.
        if(!open) {
            return;
        }
        try {
            // A failing c() is only logged, so the close still goes ahead.
            c();
        } catch(f_2 e) {
            Logger.debug("TWpMemoryTransport", "Error when flushing",null);
        }
        super.a();
        open = false;
        executor.shutdown();
    }

    @Override
    public void j() throws f_2 {
        if(open) {
            return;
        }
        if(serverSide) {
            // The peer gets serverSide false, so its own j(), called by the server's accept, just
            // marks it open.
            MemoryTransport remote = new MemoryTransport(this.registry, this.serviceId, this.timeout,false);
            try {
                // The pipes cross: this side writes into the peer's input and reads from the
                // peer's output.
                this.b = new PipedOutputStream();
                remote.a = new PipedInputStream((PipedOutputStream)this.b);
                this.a = new PipedInputStream((PipedOutputStream)remote.b);

            } catch(IOException e) {
                throw new f_2(0, "Error paring transport streams", e);
            }
            // Holding the registry lock stops the server from deregistering between the lookup and
            // the enqueue.
            synchronized(this.registry) {
                if(serviceId == null) {
                    throw new f_2(0, "Invalid input when adding incoming connection");
                }
                if(this.serviceId.equals(remote.serviceId) == false) {
                    throw new f_2(0, "Service ID's don't match when adding incoming connection");
                }

                if(this.registry.services.containsKey(serviceId) == false) {
                    // Error code 1 matches the one enqueueConnection uses for a closed server.
                    throw new f_2(1, "Server socket is not running");
                }
                // Throws if the server is full or closed; this side is only marked open after it
                // succeeds.
                this.registry.services.get(serviceId).enqueueConnection(remote);
            }

        }
        // A peer reaches this line with no wiring, since its pipes were set up by the initiating
        // side.
        open = true;
    }

    @Override
    public int k(byte[] arr, int offset, int length) throws f_2 {
        if (open == false) {
            throw new f_2(1, "Transport is not open");
        }
        try {
            // Read on the executor so that the wait can be bounded by the timeout
            Callable<Integer> readTask = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // read blocks until the peer writes, and returns -1 once the peer's output is
                    // closed.
                    return a.read(arr, offset, length);
                }
            };
            Future<Integer> future = executor.submit(readTask);
            // On timeout the read task is cancelled so it does not consume later data; a result
            // that completed in the meantime is still returned. Error code 3 marks a timeout.
            try {
                return future.get(timeout, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // cancel returns false when the task has already finished, so get() then returns
                // without waiting.
                if (!future.cancel(true)) {
                    return future.get();
                }
                throw e;
            }
        } catch (InterruptedException e) {
            throw new f_2(0, "Interrupted when reading",e);
        } catch (ExecutionException e) {
            throw new f_2(0, "Execution exception when reading",e);
        } catch(TimeoutException e) {
            throw new f_2(3, "Timed out when reading",e);
        } catch (Exception e) {
            // Codes in use: 1 when not open, 0 for an interrupt or a task failure, 3 for a
            // timeout, 4 for anything else.
            throw new f_2(4, "Exception when reading",e);
        }
    }

    @Override
    public void n(byte[] arr, int offset, int length) throws f_2 {
        if (open == false) {
            throw new f_2(1, "Transport is not open");
        }
        try {
            Callable<Integer> writeTask = new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    // The write blocks while the pipe's buffer is full, until the other side
                    // reads; the timeout below bounds that wait.
                    b.write(arr, offset, length);
                    return 0;
                }
            };
            Future<Integer> future = executor.submit(writeTask);
            future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new f_2(0, "Interrupted when writing",e);
        } catch (ExecutionException e) {
            throw new f_2(0, "Execution exception when writing",e);
        } catch(TimeoutException e) {
            throw new f_2(3, "Timed out when writing",e);
        } catch (Exception e) {
            throw new f_2(4, "Exception when writing",e);
        }
    }
}
