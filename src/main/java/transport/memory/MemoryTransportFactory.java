/*
 * Supplies in-process transports. Every factory shares one static registry, so a server opened
 * under a name can be reached by any stream opened with that name. A timeout of zero or less
 * becomes three hours. The alternate methods behave like their plain ones, and ordering uses the
 * descriptor, whose priority is 1.
 */
package transport.memory;

import app.cache.transport.ChannelProperties;
import app.cache.transport.ManagedTransport;
import app.cache.transport.TransportChannelFactory;

import j.a.a.n.c_2;
import j.a.a.n.e_2;

public class MemoryTransportFactory implements TransportChannelFactory {

    public static final MemoryRegistry registry = new MemoryRegistry();

    @Override
    public c_2 openSocket(String name, int timeout) {
        if(timeout <= 0) {
            // 3*3600*1000 = 10,800,000 ms, that is three hours.
            timeout = 3*3600*1000;
        }
        return new MemoryServerTransport(registry, name, timeout);
    }

    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException unless other is a ManagedTransport.
        return getDescriptor().compareTo(((ManagedTransport) other).getDescriptor());
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public e_2 openStream(String remoteName, int timeout) {
        if(timeout <= 0) {
            timeout = 3*3600*1000;
        }
        // serverSide true makes j() build the peer and hand it to the server registered as
        // remoteName.
        return new MemoryTransport(registry, remoteName, timeout, true);
    }

    @Override
    public String getName() {
        return "memory";
    }


    @Override
    public c_2 openAlternateSocket(String remoteId, int timeout) {
        if(timeout <= 0) {
            timeout = 3*3600*1000;
        }
        return new MemoryServerTransport(registry, remoteId, timeout);
    }

    @Override
    public e_2 openAlternateStream(String remoteId, int timeout) {
        return openStream(remoteId, timeout);
    }

    @Override
    public ChannelProperties getDescriptor() {
        ChannelProperties result = new ChannelProperties();
        result.setPriority(1);
        return result;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
