/*
 * Picks a TransportChannelFactory and uses it to open a c_2 (buildTransport) or an e_2
 * (getChannel) for a ServiceDescription. buildTransport opens a socket, wraps it in
 * TransportWrapper when requiresSecureTransport holds, and then wraps any socket that is not
 * already a DelegatingSocket or CacheTransport in a server transport chosen by security mode.
 * getChannel uses the factory registered for the device or, failing that, the first available,
 * non-excluded factory in TreeSet order, and opens a stream on it. One shared instance lives in
 * ManagerHolder.
 */
package app.cache.transport;

import app.discovery.rpc.AppInfo;
import app.discovery.rpc.ProtocolLevel;
import app.discovery.rpc.ServiceDescription;
import app.platform.PlatformManager;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;

import b.t.a_2;
import j.a.a.n.c_2;
import j.a.a.n.e_2;
import j.a.a.n.f_2;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class TransportManager {

    /**
     * Pairs the e_2 opened by getChannel with the name of the factory that opened it.
     */
    public static class TransportChannel {
        public final String reason;
        public final e_2 handle;
        public final String serverName;

        public TransportChannel(e_2 Handle, String serverName) {
            this.handle = Handle;
            this.serverName = serverName;
            this.reason = null;
        }
    }

    public enum ApiLevel {
        API_LEVEL1, API_LEVEL2

    }

    /**
     * Holder idiom: the JVM creates the single instance the first time ManagerHolder.instance is
     * read.
     */
    public static class ManagerHolder {
        public static final TransportManager instance = new TransportManager();
    }

    public c_2 buildTransport(ServiceDescription description, TransportChannelFactory factory, int clientId) throws f_2 {
        c_2 obj = null;
        // A negative clientId is passed as port 0, for example -1 becomes 0 while 5 stays 5.
        // Extended mode uses openSocket as is; every other mode uses openAlternateSocket and may
        // add TransportWrapper.
        if (CymeRenUtil.isExtendedMode(description.security)) {
            obj = factory.openSocket(description.sid, clientId < 0 ? 0 : clientId);

        } else {

            c_2 socket = factory.openAlternateSocket(description.sid, clientId < 0 ? 0 : clientId);
            boolean checkStream = requiresSecureTransport(description);
            if (checkStream) {
                socket = new TransportWrapper(socket);
            }
            obj = socket;

        }
        // Sockets that are already a DelegatingSocket, which includes TransportWrapper, or a
        // CacheTransport are returned unchanged, so a socket wrapped just above is never wrapped a
        // second time.
        if (!((obj instanceof DelegatingSocket) || (obj instanceof CacheTransport))) {
            if (CymeRenUtil.isBasicMode(description.security)) {
                // Basic mode needs a ChannelFactory component; without one the call fails with f_2
                // rather than falling back to the plain server transport.
                if (PlatformManager.getInstance().hasComponent(ChannelFactory.class)) {
                    obj = PlatformManager.getInstance().getComponent(ChannelFactory.class).createSecureSocket(obj, null, factory.getName(), true, true);
                } else {
                    throw new f_2("Secure Transport not supported");
                }
            } else {
                // Every other mode gets a CymeRenServerTransport named after the factory, with
                // both flags true.
                obj = new CymeRenServerTransport(obj, factory.getName(), true, true);
            }
        }
        return obj;
    }

    public final boolean requiresSecureTransport(ServiceDescription description) {
        // Both a_2.l checks must pass; the result decides whether buildTransport adds
        // TransportWrapper on the non-extended path.
        return a_2.l(description.flags, ProtocolLevel.DEFAULT) && a_2.l(description.accessLevel, AppInfo.DEFAULT);
    }

    public TransportChannel getChannel(ServiceDescription description, String deviceId, int port, Set<String> excludedTransports) throws f_2 {
        // When a_2.D(deviceId) is true, the platform name is used in place of deviceId for the
        // lookup.
        TransportChannelFactory factory = PlatformManager.getInstance().getChannelFactory(description, a_2.D(deviceId) ? PlatformManager.getInstance().getPlatformName() : deviceId);
        if (factory == null) {
            // Fallback when no factory matches: the TreeSet orders candidates by
            // ManagedTransport's compareTo and the first is used, and factories that compare equal
            // collapse to one entry.
            TreeSet<ManagedTransport> transportSet = new TreeSet();
            Iterator<TransportChannelFactory> iterator = PlatformManager.getInstance().channelFactories.values().iterator();
            while (iterator.hasNext()) {
                ManagedTransport transport = (TransportChannelFactory) iterator.next();
                boolean isExcluded = true;
                // A null entry counts as not running and is never added.
                boolean isRunning = transport != null && transport.isAvailable();
                // A factory is excluded only when it is available, excludedTransports is non-null
                // and the set holds its name; for example, with {"x"} an available factory named
                // "x" is skipped while one named "y" is kept.
                if (!isRunning || excludedTransports == null || !excludedTransports.contains(transport.getName())) {
                    isExcluded = false;
                }
                if (isRunning && !isExcluded) {
                    transportSet.add(transport);
                }
            }
            Iterator<ManagedTransport> transportIterator = transportSet.iterator();
            factory = transportIterator.hasNext() ? (TransportChannelFactory) transportIterator.next() : null;
        }
        // Returns null rather than throwing when no factory is found, so callers must check the
        // result.
        if (factory == null) {
            WhisperLogger.error("TTransportManager", "Unable to get internal transport, channel factory is null", (Throwable) null);
            return null;
        }
        e_2 obj = null;
        // The pairing is the reverse of buildTransport: here extended mode opens the alternate
        // stream. A negative port is passed as 0, as in buildTransport.
        if (CymeRenUtil.isExtendedMode(description.security)) {
            obj = factory.openAlternateStream(description.sid, port < 0 ? 0 : port);

        } else {
            obj = factory.openStream(description.sid, port < 0 ? 0 : port);
        }
        return new TransportChannel(obj, factory.getName());
    }

    public TransportChannelFactory getFactory(String serverName) {
        // Looks up by server name alone, passing a null description.
        return PlatformManager.getInstance().getChannelFactory(null, serverName);
    }
}
