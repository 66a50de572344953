/*
 * Runs the platform's shared lifecycle and lookups. setProvider initializes a provider, creates
 * the platform instance from it and fills two maps, one of internal channel factories and one of
 * external channels. start and stop count requests in a static counter, so only the first start
 * brings up the platform, factories, channels and lifecycle listeners. Only the stop that returns
 * the counter to zero tears down channels, factories and platform, in that reverse order. Network
 * events go to each external channel and then to each network listener.
 */
package app.platform;

import android.content.Context;

import app.cache.transport.ConnectableTransport;
import app.cache.transport.TransportChannelFactory;
import app.common.util.CommonUtils;
import app.discovery.rpc.ServiceDescription;
import app.platform.events.ListenerRegistry;
import app.platform.listeners.NetworkEventListener;
import app.transport.connect.ConnectionFlags;
import app.transport.connect.WhisperLogger;
import b.t.CompareUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformManager {
    /**
     * getInstance returns this field as is and never creates one.
     */
    public static PlatformManager instance;
    // Number of outstanding start requests; the platform starts on the first and stops on the last.
    public static AtomicInteger startCount = new AtomicInteger();
    /**
     * Most methods below cast this to AndroidPlatform, so setProvider must have set it, and to
     * that type, or those calls throw.
     */
    public Platform2<? extends PlatformComponent> platform;
    public Platform<? extends Platform2<?>> provider;
    public ListenerRegistry listeners = new ListenerRegistry();
    /**
     * setProvider replaces both maps with the ones the provider returns.
     */
    public Map<String, TransportChannelFactory> channelFactories = new ConcurrentHashMap();
    public Map<String, ConnectableTransport> channels = new ConcurrentHashMap();

    public String getAppPackage() {
        Context ctx = ((AndroidPlatform) this.platform).context;
        String pkg = "com.amzn.wp.default";
        if (ctx != null) {
            pkg = ctx.getPackageName();
        }

        return pkg;
    }

    public ConnectableTransport getExternalChannel(String name) {
        // A name that CompareUtils reports as empty is rejected with a warning; callers get null
        // either way, just as for a name with no channel.
        if (CompareUtils.isEmpty(name)) {
            WhisperLogger.warn("PlatformManager", "Input channel id is null, can't query external channel", (Throwable) null);
            return null;
        } else {
            return (ConnectableTransport) this.channels.get(name);
        }
    }

    /**
     * Checks the platform's registry before the provider, so a class held by both resolves to the
     * platform's module; if neither holds it, PlatformException is thrown.
     */
    public synchronized <F extends PlatformModule> F getComponent(Class<F> cls) throws PlatformException {
        if (this.platform != null && ((AndroidPlatform) this.platform).registry.containsKey(cls)) {
            return (F) ((AndroidPlatform) this.platform).registry.get(cls);
        } else if (this.provider != null && this.provider.hasModule(cls)) {
            return this.provider.getModule(cls);
        } else {
            throw new PlatformException();
        }
    }

    /**
     * Consults the same two sources as getComponent and is true if either one holds the class.
     */
    public synchronized <F extends PlatformModule> boolean hasComponent(Class<F> cls) {
        if (this.platform == null || !((AndroidPlatform) this.platform).registry.containsKey(cls)) {
            if (this.provider == null || !this.provider.hasModule(cls)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Channels get the event through addListener first. Listeners are then called while holding
     * the set's lock, as a synchronized set requires for iteration, and a listener that throws is
     * logged without stopping the rest.
     */
    public void dispatchNetworkEvent(ConnectionFlags event) {
        StringBuilder message = CommonUtils.newBuilder("onNetworkEvent ");
        message.append(event.toString());
        WhisperLogger.info3("PlatformManager", message.toString(), (Throwable) null);
        Iterator<ConnectableTransport> channelIterator = this.channels.values().iterator();

        while (channelIterator.hasNext()) {
            ConnectableTransport connector = channelIterator.next();
            connector.addListener(event);
        }

        ListenerRegistry registry = this.listeners;
        synchronized (registry.networkListeners) {
            for (NetworkEventListener listener : registry.networkListeners) {
                try {
                    listener.onNetworkEvent(event);
                } catch (Exception e) {
                    WhisperLogger.error("EventManager", "Exception when calling listener :" + listener, (Throwable) null);
                }
            }
        }
        if (event.wifiEth) {
            WhisperLogger.logMetric(null, null, WhisperLogger.Metrics.LogEvent.RECORD, 0.0);
        }

    }

    /**
     * waitForStart runs outside this manager's lock, so a caller blocked there does not hold up
     * stop or component lookups.
     */
    public void start() throws Exception {
        WhisperLogger.info3("PlatformManager", "Starting; waiting on platform.waitForStart().", (Throwable) null);
        ((AndroidPlatform) this.platform).waitForStart();
        synchronized (this) {
            // Every call increments, even ignored ones, so each start needs a matching stop:
            // start, start, stop leaves the counter at 1 and everything running.
            int counter = startCount.incrementAndGet();
            if (counter > 1) {
                WhisperLogger.info3("PlatformManager", "Start request ignored; already started, counter=" + counter, (Throwable) null);
                return;
            }

            WhisperLogger.info3("PlatformManager", "Starting platform; counter=" + counter, (Throwable) null);
            ((AndroidPlatform) this.platform).start3();
            WhisperLogger.debug("PlatformManager", "Starting channel factories.", (Throwable) null);
            Iterator<TransportChannelFactory> factoryIterator = this.channelFactories.values().iterator();

            while (factoryIterator.hasNext()) {
                TransportChannelFactory factory = factoryIterator.next();
                factory.start();
            }

            WhisperLogger.debug("PlatformManager", "Start; initializing consumer.", (Throwable) null);
            Iterator<ConnectableTransport> consumerIterator = this.channels.values().iterator();

            while (consumerIterator.hasNext()) {
                ConnectableTransport consumer = consumerIterator.next();
                consumer.start();
            }

            this.listeners.notifyStart();
            WhisperLogger.info3("PlatformManager", "Started.", (Throwable) null);
            return;
        }

    }

    /**
     * Lifecycle listeners get notifyStop on every call, before the counter is checked, even when
     * the platform stays up for other holders.
     */
    public synchronized void stop() {
        WhisperLogger.logMetric(null, null, WhisperLogger.Metrics.LogEvent.RECORD, 0.0);
        WhisperLogger.info3("PlatformManager", "Stopping.", (Throwable) null);
        this.listeners.notifyStop();
        // With one start outstanding the counter goes from 1 to 0 and teardown runs; with none it
        // goes from 0 to -1 and is put back.
        int counter = startCount.decrementAndGet();
        WhisperLogger.info3("PlatformManager", "Stopping platform manager, counter=" + counter, (Throwable) null);
        if (counter >= 1) {
            WhisperLogger.info3("PlatformManager", "Stop aborted; other components are using the platform object; counter=" + counter, (Throwable) null);
        } else if (counter < 0) {
            // Undo the decrement so an ignored stop does not offset later start requests.
            startCount.incrementAndGet();
            WhisperLogger.info3("PlatformManager", "Stop request ignored; already stopped.", (Throwable) null);
        } else {
            Iterator<ConnectableTransport> channelIterator = this.channels.values().iterator();

            while (channelIterator.hasNext()) {
                ConnectableTransport channel = channelIterator.next();
                channel.stop();
            }

            Iterator<TransportChannelFactory> factoryIterator = this.channelFactories.values().iterator();

            while (factoryIterator.hasNext()) {
                TransportChannelFactory factory = factoryIterator.next();
                factory.stop();
            }

            ((AndroidPlatform) this.platform).stop();
            WhisperLogger.info3("PlatformManager", "Stopped.", (Throwable) null);
        }
    }

    public static synchronized PlatformManager getInstance() {
        return instance;
    }

    /**
     * Order matters: the platform must exist before the two channel getters, since both take the
     * created instance.
     */
    public <T extends Platform2<?>> void setProvider(Platform<T> provider) {
        this.provider = provider;
        provider.initialize();
        T created = provider.createInstance();
        this.platform = created;
        provider.isSecure();
        provider.isReliable();
        this.channelFactories = provider.getInternalChannels(created);
        this.channels = provider.getExternalChannels(created);
    }

    /**
     * Returns the map's live values view; a later setProvider swaps in a new map, which this view
     * will not follow.
     */
    public Collection<ConnectableTransport> getChannels() {
        return this.channels.values();
    }

    public String getPlatformName() {
        throw new NullPointerException();
    }

    public TransportChannelFactory getChannelFactory(ServiceDescription desc, String channelId) {
        return (TransportChannelFactory) this.channelFactories.get(channelId);
    }

    /**
     * Needs setProvider to have run, because provider is dereferenced directly.
     */
    public Settings getSettings() {
        return this.provider.getRegistry();
    }
}
