/*
 * Contract for a platform type: its name, module lookup, instance and manager creation, and the
 * internal and external channel maps built for a platform instance T. It also reports locality,
 * security and reliability flags.
 */
package app.platform;

import app.cache.transport.ConnectableTransport;
import app.cache.transport.TransportChannelFactory;

import java.util.Map;

public interface Platform<T extends Platform2<?>> {

    String getName();

    <F extends PlatformModule> F getModule(Class<F> cls);

    void initialize();

    T createInstance();

    PlatformManager createFactory();

    Settings getRegistry();

    Map<String, TransportChannelFactory> getInternalChannels(T platform);

    FactoryRegistry getEventNotifier();

    <F extends PlatformModule> boolean hasModule(Class<F> cls);

    Map<String, ConnectableTransport> getExternalChannels(T platform);

    boolean isLocal();

    boolean isSecure();

    boolean isReliable();
}
