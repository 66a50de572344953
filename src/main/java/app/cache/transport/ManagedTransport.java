/*
 * A named transport with start, stop and availability; its Comparable order decides
 * TransportManager's fallback pick.
 */
package app.cache.transport;

public interface ManagedTransport extends Comparable<ManagedTransport> {
    boolean isAvailable();

    String getName();

    ChannelProperties getDescriptor();

    void start();

    void stop();
}
