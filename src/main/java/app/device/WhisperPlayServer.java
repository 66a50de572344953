/*
 * Runs a set of devices as a multi-threaded connection server. The constructor picks the available
 * channel factories each device may use and sizes a task pool from the count. start registers
 * every device with the registrar, builds one listener task per device and channel, and submits
 * them all. Each listener accepts connections in a loop and hands each one to a worker task that
 * drives the device session; stop deregisters, cancels listeners and workers, and shuts the pool
 * down. A JSON setting picks the service ids for which a newer connection from a remote device
 * cancels that device's older worker.
 */
package app.device;

import android.util.JsonReader;

import app.platform.PlatformManager;
import app.platform.Settings;
import app.platform.events.ListenerRegistry;
import app.platform.listeners.ActivityListener;
import app.platform.listeners.LifecycleListener;
import app.platform.listeners.NetworkEventListener;
import app.platform.listeners.NetworkListener;
import app.platform.listeners.ReadyListener;
import app.platform.listeners.StateListener;
import app.settings.remote.RemoteSettingsMonitorImpl;
import app.discovery.rpc.DescriptionFilter;
import app.discovery.rpc.DeviceCallback;
import app.discovery.rpc.DeviceManager;
import app.discovery.rpc.DeviceRecord;
import app.discovery.rpc.DiscoveryServiceClient;
import app.discovery.rpc.ServiceDescription;
import app.cache.transport.CacheChannel;
import app.cache.transport.CacheTransport;
import app.cache.transport.ChannelFactory;
import app.cache.transport.ConnectableTransport;
import app.cache.transport.TransportChannelFactory;
import app.cache.transport.TransportManager;
import app.cache.transport.CymeRenServerTransport;
import app.cache.transport.CymeRenTransport;
import app.transport.connect.ConnectionManager;
import app.transport.connect.TaskExecutor;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import app.common.util.CommonUtils;
import support.text.CompareUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * Implements Executor by forwarding to the same task pool that runs the listeners and workers, so
 * outside tasks compete with them for threads.
 */
public class WhisperPlayServer extends j.a.a.m.a_2 implements Executor {

    /**
     * Maps each running worker's thread to its connection; a worker adds its entry before
     * processing and removes it in its finally block, so entries exist only while a worker runs.
     */
    public static Map<Thread, j.a.a.n.e_2> threadConnections = Collections.synchronizedMap(new HashMap<Thread, j.a.a.n.e_2>());
    /**
     * Holds the connection served by the current worker thread; it is set and removed within
     * WorkerProcess.runTask, next to the threadConnections entry.
     */
    public static ThreadLocal<j.a.a.n.e_2> currentConnection = new ThreadLocal<>();
    /**
     * The device list taken from the config by reference; every registration, deregistration,
     * lookup and stop notification walks it in this order.
     */
    public final List<Device> processors;
    /**
     * Channel names per device, filled once in the constructor; a device whose channel check threw
     * has no entry here.
     */
    public final Map<Device, List<String>> supportedChannels;
    /**
     * Pool size fixed in the constructor as the larger of the configured maximum and the channel
     * total plus one.
     */
    public final int threadCount;
    public final TaskExecutor taskExecutor;
    /**
     * Created by start and set to null by stopInternal; while it is null, getDirectTransport
     * refuses to build new transports, and createTransports needs it non-null.
     */
    public List<ServerTransportThread> serverThreads;
    /**
     * Synchronized list of live worker connections; workers add an entry when they start and
     * remove an equal one in cleanup.
     */
    public List<ConnectionInfo> connectionInfos = Collections.synchronizedList(new ArrayList<>());
    /**
     * Sids whose transport turned out to be a cache transport; stopInternal removes each from
     * CacheChannel.channels and then clears the list.
     */
    public List<String> cacheSids;
    /**
     * Service ids under the one-per-remote-device policy; monitorRemoteSettings replaces the whole
     * set rather than changing it, and each listener reads it in refreshPolicy.
     */
    public Set<String> onePerDeviceServices = new HashSet<>();
    /**
     * start passes this same instance when it adds the settings listener, and stopInternal passes
     * it again when it builds the entry to remove.
     */
    public Settings.Marker policyListener = new Settings.Marker(){};
    /**
     * Volatile because listener and worker loops on pool threads poll it to decide when to exit;
     * start clears it and stopInternal sets it.
     */
    public volatile boolean stopRequested;
    /**
     * Direct transports keyed first by sid and then by channel name; written only inside the
     * synchronized getDirectTransport and cleared on stop.
     */
    public Map<String, Map<String, DirectTransportPair>> transportPairs;

    public static class ServerException extends Exception {
        public ServerException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Computes the channel lists and thread count, then registers the server with the platform
     * listener registry; no network work happens until start.
     */
    public WhisperPlayServer(ServerConfig config) {
        super(config);

        this.processors = config.services;
        this.supportedChannels = new HashMap<>();
        this.taskExecutor = new TaskExecutor(CommonUtils.newBuilder("WPServer_").append(config.name).toString());
        int i = 0;

        // The configured thread maximum, which is compared below against the channel count.
        int j = config.maxThreads;
        PlatformManager platformManager = PlatformManager.getInstance();
        Collection<TransportChannelFactory> channels = platformManager.channelFactories.values();
        ArrayList<TransportChannelFactory> supportedChannels = new ArrayList<>(channels.size());

        // Only factories that report themselves available are kept; when no factories are
        // registered at all, the array stays null.
        if (channels.size() > 0) {
            for (TransportChannelFactory supportedChannel : channels) {
                if (supportedChannel.isAvailable())
                    supportedChannels.add(supportedChannel);
            }
        } else {
            supportedChannels = null;
        }
        TransportChannelFactory[] allSupportedChannels;
        if (supportedChannels == null)
            allSupportedChannels = null;
        else {
            allSupportedChannels = new TransportChannelFactory[supportedChannels.size()];
            supportedChannels.toArray(allSupportedChannels);
        }

        // Null devices are logged and skipped. If the channel check throws for a device, that
        // device is left without an entry, and construction still continues. The variable i adds
        // up the channel names found across all devices.
        for (Device processor : processors) {
            if (processor == null) {
                WhisperLogger.warn("WPServer", "service/callback is null", null);
            } else {
                try {
                    ArrayList<String> result = getSupportedChannels(processor, allSupportedChannels);
                    WhisperLogger.debug("WPServer", "Looking at processor :" + processor + ": supported channels :" + result, null);
                    i += result.size();
                    this.supportedChannels.put(processor, result);
                } catch (Exception e) {
                    WhisperLogger.error("WPServer", "Failed to Register Processor", e);
                }
            }
        }

        WhisperLogger.debug("WPServer", "Total supported channels :" + i, null);

        // one extra thread on top of the channel listeners
        i++;
        // The result is max(maxThreads, channels + 1). For example, 3 devices with 2 channels each
        // give 6 + 1 = 7, so the default maximum of 20 wins; 25 channels give 26, which overrides
        // a maximum of 20.
        if (j > i) {
            this.threadCount = j;
        } else {
            this.threadCount = i;
        }
        if (this.threadCount <= 0) {
            throw new IllegalArgumentException("Cannot initialize thread pool. Threads calculated :" + this.threadCount + ". Min threads required :" + i + ". Max threads required :" + j);
        }

        this.transportPairs = new HashMap<>();

        // Adds the server to each registry list whose listener interface it implements, so
        // subclasses that implement those interfaces are picked up automatically; it always joins
        // the servers list.
        ListenerRegistry registry = PlatformManager.getInstance().listenerRegistry;
        if (this instanceof LifecycleListener) {
            registry.lifecycleListeners.add((LifecycleListener) this);
        }
        if (this instanceof StateListener) {
            registry.stateListeners.add((StateListener) this);
        }
        if (this instanceof NetworkListener) {
            registry.networkListeners.add((NetworkListener) this);
        }
        if (this instanceof ReadyListener) {
            registry.readyListeners.add((ReadyListener) this);
        }
        if (this instanceof ActivityListener) {
            registry.activityListeners.add((ActivityListener) this);
        }
        registry.servers.add(this);
        if (this instanceof NetworkEventListener) {
            registry.networkEventListeners.add((NetworkEventListener) this);
        }
    }

    /**
     * Acts only on CymeRenTransport connections that asked for a direct connection. It gets or
     * creates the direct transport for this sid and channel and asks the external channel for a
     * connection string. That string goes into the response headers, which the worker flushes
     * later. Any failure while getting it is rethrown as ServerException, and the listener maps
     * that to response code 507.
     */
    public static void addDirectConnectionInfo(WhisperPlayServer wpServer, j.a.a.n.e_2 connection, String sid) throws ServerException {
        if (connection instanceof CymeRenTransport) {
            CymeRenTransport linkTransport = (CymeRenTransport) connection;
            if (linkTransport.directConnectionRequested) {
                String channel = linkTransport.channel;
                boolean auth = false;
                // Secure mode is used only when a description for this sid on the local device is
                // found and its security is basic mode; if no description is found, the plain
                // transport is used.
                DeviceRecord localDevice = CymeRenUtil.getLocalDevice(false);
                DescriptionFilter filter = new DescriptionFilter();
                filter.sid = sid;
                filter.device = localDevice;
                ServiceDescription description = CymeRenUtil.findDescription(filter);
                if (description != null) {
                    auth = CymeRenUtil.isBasicMode(description.security);
                }

                String connectionInfo;
                try {
                    j.a.a.n.c_2 serverTransport = wpServer.getDirectTransport(sid, channel, auth);
                    ConnectableTransport externalChannel = PlatformManager.getInstance().getExternalChannel(channel);
                    connectionInfo = externalChannel.getConnection(((CymeRenServerTransport) serverTransport).transport, auth);
                } catch (Exception e) {
                    throw new ServerException("Failed to get direct connection information", e);
                }

                WhisperLogger.info("WPServer", "Direct connection info: " + connectionInfo, null);
                // The headers map is created lazily with room for one entry, because this is the
                // only header this method adds.
                if (linkTransport.responseHeaders == null) {
                    linkTransport.responseHeaders = new HashMap<>(1);
                }

                linkTransport.responseHeaders.put("x-amzn-app-conn-info", connectionInfo);
            }
        }

    }

    /**
     * Returns the names of the channels this device may use. A DENY result excludes the channel
     * and ALLOW includes it. For any other result the channel is included, unless the platform
     * component for the platform name exists; in that case only the channel whose name equals the
     * platform name is kept. For example, with channels "x" and "y", a platform name "y" and a
     * found component, an undecided device gets only ["y"].
     */
    public final ArrayList<String> getSupportedChannels(Device processor, TransportChannelFactory[] channels) {
        ArrayList<String> supportedChannels = new ArrayList<>();
        for (TransportChannelFactory channel : channels) {
            boolean isSupported = true;
            Device.AccessResult r = processor.checkAccess(channel);
            if (r == Device.AccessResult.DENY) {
                isSupported = false;
            } else if (r != Device.AccessResult.ALLOW) {
                String platformChannel = PlatformManager.getInstance().getPlatformName();
                if (PlatformManager.getInstance().findComponent(null, platformChannel) != null) {
                    isSupported = channel.getName().equals(platformChannel);
                }
            }
            if (isSupported) {
                WhisperLogger.debug("WPServer", CommonUtils.newBuilder("Adding ").append(channel.getName()).append(" for ").append(processor.toString()).toString(), null);
                supportedChannels.add(channel.getName());
            }
        }
        return supportedChannels;
    }

    /**
     * Builds the transport for one device and channel. It returns a listener task for ordinary
     * transports. It returns null for cache transports, which are recorded in cacheSids and
     * CacheChannel.channels with the device payload, and also when building the transport throws
     * f_2. createTransports drops the nulls.
     */
    public final ServerTransportThread createServerTransport(Device processor, String channelName, ServiceDescription config) {
        try {
            TransportManager transportManager = TransportManager.Holder.INSTANCE;
            j.a.a.n.c_2 transport = transportManager.buildTransport(config, transportManager.getFactory(channelName), processor.getPriority());

            if (transport instanceof CacheTransport) {
                WhisperLogger.debug("WPServer", "cache transport, sid=" + config.sid, null);
                if (cacheSids == null) {
                    cacheSids = new ArrayList<>();
                }
                cacheSids.add(config.sid);
                CacheChannel.channels.put(config.sid, processor.getPayload());
            } else {
                WhisperLogger.debug("WPServer", "server transport, sid=" + config.sid, null);
                return new ServerTransportThread(transport, config.sid, channelName);
            }
        } catch (j.a.a.n.f_2 e) {
            WhisperLogger.error("WPServer", CommonUtils.concatToBuilder("Failed to load a transport: ", channelName, " for service: ").append(processor.getConfig()).toString() == null ? processor.toString() : processor.getConfig().sid, null);
        }

        return null;
    }

    /**
     * Opens a registrar connection and removes each device, services by config and everything else
     * by callback handle. The first deregistration that throws propagates, and the connection is
     * closed only after the loop.
     */
    public final void deregisterAll() throws j.a.a.g_2 {
        WhisperLogger.debug("WPServer", "Deregistering " + this, null);
        ConnectionManager<DeviceManager, DiscoveryServiceClient> ccm = getConnectionManager();
        DeviceManager client = getDeviceManager(ccm);

        for (Device processor : processors) {
            if (processor instanceof ManagedDevice) {
                deregisterService((ManagedDevice) processor, client);
            } else {
                deregisterCallback((HandleBearingDevice) processor, client);
            }
        }
        closeManager(ccm);
    }

    /**
     * Does nothing when the device has no handle or the handle has no service, as happens when
     * registration never finished.
     */
    public void deregisterCallback(HandleBearingDevice handleBearingDevice, DeviceManager client) throws j.a.a.g_2 {
        DeviceCallback callback = handleBearingDevice.getHandle();
        if (callback != null && callback.service != null) {
            WhisperLogger.debug("WPServer", CommonUtils.newBuilder("Deregistering callback=").append(callback.service.sid).append(" ").append(this).append(" ").append(client).toString(), null);
            client.removeUserListener(callback);
        }
    }

    /**
     * A device with no config is skipped.
     */
    public void deregisterService(ManagedDevice managedDevice, DeviceManager client) throws j.a.a.g_2 {
        ServiceDescription config = managedDevice.getConfig();
        if (config != null) {
            WhisperLogger.debug("WPServer", CommonUtils.newBuilder("Deregistering service=").append(config.sid).append(" ").append(this).append(" ").append(client).toString(), null);
            client.deleteDeviceService(config);
        }
    }

    /**
     * Holds the list lock for the whole iteration, because a synchronized list needs manual
     * locking while it is iterated.
     */
    public final void logConnectionInfos(String reason) {
        synchronized (connectionInfos) {
            StringBuilder sb = new StringBuilder("ConnectionInfos: " + reason);
            for (ConnectionInfo ci : connectionInfos) {
                sb.append("\n");
                sb.append(ci.toString());
            }
            WhisperLogger.info("WPServer", sb.toString(), null);
        }
    }

    /**
     * Registers each device in list order. A service first gets its transports and then prepare().
     * A callback is registered first, because the sid its transports use comes from the handle
     * that registration creates. Any failure deregisters the devices already registered (not the
     * failing one) and throws g_2. Transports already added to serverThreads stay there, and start
     * then calls stop.
     */
    public final void registerAll() throws j.a.a.g_2 {
        ConnectionManager<DeviceManager, DiscoveryServiceClient> ccm = getConnectionManager();
        DeviceManager client = getDeviceManager(ccm);
        ArrayList<Device> registered = new ArrayList<>();
        for (Device processor : processors) {
            if (processor == null) {
                WhisperLogger.warn("WPServer", "service/callback is null", null);
            } else {
                try {
                    List<String> supportedChannels = this.supportedChannels.get(processor);
                    if (processor instanceof ManagedDevice) {
                        WhisperLogger.debug("WPServer", "Registering service=" + processor.getConfig().sid + " " + this + " " + client, null);
                        createTransports(processor, supportedChannels, processor.getConfig());
                        ((ManagedDevice) processor).prepare(client, supportedChannels);
                    } else {
                        // The first supported channel name becomes the callback's app name, so a
                        // callback with an empty channel list fails here and takes the rollback
                        // path.
                        registerCallback((HandleBearingDevice) processor, client, supportedChannels.get(0));
                        WhisperLogger.debug("WPServer", "Registered callback=" + ((HandleBearingDevice) processor).getHandle().service.sid + " " + this + " " + client, null);
                        createTransports(processor, supportedChannels, ((HandleBearingDevice) processor).getHandle().service);
                    }
                    registered.add(processor);
                } catch (Exception e) {
                    WhisperLogger.error("WPServer", CommonUtils.newBuilder("Failed to register ").append(processor instanceof ManagedDevice ? "service" : "callback").toString(), e);
                    for (Device prev : registered) {
                        if (prev instanceof ManagedDevice) {
                            deregisterService((ManagedDevice) prev, client);
                        } else {
                            deregisterCallback((HandleBearingDevice) prev, client);
                        }
                    }

                    throw new j.a.a.g_2("Failed to register processor", e);
                }
            }
        }
        closeManager(ccm);
    }

    /**
     * Returns the cached direct transport for this sid, channel and auth mode, or builds it. A new
     * transport wraps the external channel's socket: secure sockets are wrapped by the
     * ChannelFactory component, plain ones in CymeRenServerTransport. It is cached in
     * transportPairs and gets its own listener task. Synchronization on the server keeps two
     * callers from building the same entry twice.
     */
    public final synchronized j.a.a.n.c_2 getDirectTransport(String sid, String channel, boolean auth) throws j.a.a.n.f_2 {
        Map<String, DirectTransportPair> channelTransportSet = this.transportPairs.get(sid);
        j.a.a.n.c_2 transport = null;
        if (channelTransportSet != null) {
            DirectTransportPair dt = channelTransportSet.get(channel);
            if (dt != null) {
                transport = auth ? dt.secure.transport : dt.plain.transport;
            }
        }

        if (transport != null) {
            return transport;
        }

        // Once the cache misses, the server must be running, because the new listener is added to
        // serverThreads and submitted to the pool.
        if (serverThreads == null) {
            throw new j.a.a.n.f_2("Server is not running");
        }

        WhisperLogger.debug("WPServer", "Creating external server transport for direct application connection", null);
        ConnectableTransport connTransport = PlatformManager.getInstance().getExternalChannel(channel);
        if (connTransport == null) {
            throw new j.a.a.n.f_2(CommonUtils.concatStrings("Failed to get external communication factory for channel: ", channel));
        }

        j.a.a.n.c_2 tempTransport = auth ? connTransport.getSecureSocket() : connTransport.getSocket();
        if (tempTransport == null) {
            throw new j.a.a.n.f_2(CommonUtils.concatStrings("Failed to get delegate external server transport for channel: ", channel));
        }

        if (auth) {
            // Secure mode needs the ChannelFactory component; without it, no direct transport is
            // built.
            if (!PlatformManager.getInstance().hasComponent(ChannelFactory.class)) {
                throw new j.a.a.n.f_2("Failed to get the external server transport");
            }

            ChannelFactory secureTF = PlatformManager.getInstance().getComponent(ChannelFactory.class);

            // wrap the delegate in the secure transport
            tempTransport = secureTF.createSecureSocket(tempTransport, null, channel, false, false);
        } else {
            tempTransport = new CymeRenServerTransport(tempTransport, channel);
        }

        // register the new transport in the map
        ServerTransportThread tempServerTransportThread = new ServerTransportThread(tempTransport, sid, channel);
        // The map levels are created as needed; an existing pair keeps the transport of the other
        // auth mode while this mode's slot is filled.
        channelTransportSet = this.transportPairs.get(sid);
        if (channelTransportSet == null) {
            channelTransportSet = new HashMap<>();
            this.transportPairs.put(sid, channelTransportSet);
        }

        DirectTransportPair transportPair = channelTransportSet.get(channel);
        if (transportPair == null) {
            WhisperLogger.debug("WPServer", "Map for channel :" + channel + " not already present", null);
            transportPair = new DirectTransportPair();
            channelTransportSet.put(channel, transportPair);
        }

        // Only the wrapped transport is kept; the listener is passed just to be checked for null.
        DirectTransport directTransport = new DirectTransport(tempTransport, tempServerTransportThread);
        if (auth) {
            transportPair.secure = directTransport;
        } else {
            transportPair.plain = directTransport;
        }

        serverThreads.add(tempServerTransportThread);
        TaskExecutor te = this.taskExecutor;
        // Submits the listener that was just appended, which is the last element of the list.
        te.submit(serverThreads.get(this.serverThreads.size() - 1));

        return tempTransport;
    }

    /**
     * Parses a value of the form {"serviceIds": [ ... ]} into the set of services under the
     * one-per-remote-device policy. Any other key throws, and that is logged like any parse error.
     * A failed parse leaves only the single default service id in the set, and ids read before the
     * error are dropped. An empty or null value gives an empty set, which turns the policy off for
     * every service. For example, {"serviceIds": ["a", "b"]} gives {a, b}.
     */
    public final void monitorRemoteSettings(final String config) {
        RemoteSettingsMonitorImpl settings = (RemoteSettingsMonitorImpl) PlatformManager.getInstance().getSettings();

        Set<String> svcs;

        // the messaging service keeps the one per remote device policy unless the config parses
        svcs = new HashSet<String>();
        svcs.add("amzn.aiv.messaging");

        HashSet<String> newServices = new HashSet<>();
        if (!CompareUtils.isEmpty(config)) {
            JsonReader r = null;
            try {
                r = new JsonReader(new StringReader(config));
                r.beginObject();
                while (r.hasNext()) {
                    final String name = r.nextName();
                    if (name.equals("serviceIds")) {
                        r.beginArray();
                        while (r.hasNext()) {
                            newServices.add(r.nextString());
                        }
                        r.endArray();
                    } else {
                        throw new IllegalArgumentException("Unknown JSON name=" + name);
                    }
                }

                svcs = newServices;

            } catch (Exception e) {
                WhisperLogger.error("RemoteSettingsMonitorImpl", settings.logPrefix + "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE parse error on value=" + config, e);
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException ex) { /**/ }
                }
            }
        } else {
            svcs = newServices;
        }

        WhisperLogger.info("WPServer", "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE curr services=" + onePerDeviceServices + " new services=" + svcs, null);
        // Listeners are refreshed only when the set really changes. The new set is published
        // before the refresh, and the refresh runs under the server monitor so that serverThreads
        // cannot be swapped to null mid-loop.
        if (!svcs.equals(onePerDeviceServices)) {
            onePerDeviceServices = svcs;
            synchronized (this) {
                if (this.serverThreads != null) {
                    for (ServerTransportThread server : this.serverThreads) {
                        server.refreshPolicy();
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the inherited flag e is already set; finishStop clears it. The order
     * matters: serverThreads and the pool must exist before registerAll fills the list, and
     * registration must finish before any listener is submitted. If registration fails, stop runs
     * and the error is rethrown. The default policy is applied directly, without waiting for a
     * settings callback. A listener rejected by the full pool is counted in a metric and ends
     * start with a RuntimeException, without calling stop.
     */
    public synchronized void start() throws j.a.a.g_2 {
        if (e) {
            return;
        }
        stopRequested = false;
        e = true;
        serverThreads = new ArrayList<>();
        taskExecutor.initialize(threadCount, null, true);
        if (processors != null)
            for (Device processor : processors) {
                processor.reset();
            }
        try {
            registerAll();
        } catch (RuntimeException e) {
            stop();
            throw e;
        } catch (j.a.a.g_2 e) {
            stop();
            throw e;
        }

        // setup whisperplay connection policy listener
        Settings settings = PlatformManager.getInstance().getSettings();
        Settings.Scope scope = Settings.Scope.AppLocal;

        // by default enable the one per remote device policy for the messaging service
        String defaultValue ="{\"serviceIds\": [\"amzn.aiv.messaging\"]}";

        ((RemoteSettingsMonitorImpl) settings).addListener(scope, "whisperplay.conn_policy_one_per_remote_device", defaultValue, policyListener);

        // now call monitor directly to start off with default policy
        monitorRemoteSettings(defaultValue);

        for (int i = 0; i < serverThreads.size(); i++) {
            try {
                taskExecutor.submit(serverThreads.get(i));
            } catch (RejectedExecutionException e) {
                String sid = serverThreads.get(i).sid;
                // increase counter for failed to start server whisperplay service
                WhisperLogger.logMetric(null, "SERVER_START_FAILURE_" + (CymeRenUtil.isCallbackUuid(sid) ? PlatformManager.getInstance().getAppPackage() : sid), WhisperLogger.Metrics.LogEvent.COUNTER, 1.0);
                WhisperLogger.error("WPServer", "Failed to execute server listener. Thread pool full. Error Message :" + e.getMessage(), null);
                logConnectionInfos("start(): RejectedExecutionException");
                throw new RuntimeException("Failed to start listener as the thread pool is full.");
            }
        }

        for (Device processor : processors) {
            processor.close();
        }
    }

    /**
     * Stops with the defaults: a 10000 ms timeout, a 20000 ms wait, deregistration from the
     * registrar, and pool shutdown on a background task instead of the caller.
     */
    public void stop() {
        synchronized (this) {
            synchronized (this) {
                stopInternal(10000L, 20000L, false, true);
            }
        }
    }

    /**
     * Returns at once when the server was never started or a stop is already in progress. The
     * steps run in order: remove the policy listener, optionally deregister (a failure is only
     * logged), drop cache sids, set stopRequested so the loops exit, cancel every listener, and
     * clear the direct transports. The flag e stays set until finishStop runs, so start returns
     * without doing anything in between.
     */
    public final synchronized void stopInternal(long timeout, long waitSec, boolean waitForClients, boolean deregister) {
        if (!e) {
            return;
        }

        if (stopRequested) {
            return;
        }

        // remove app settings listener
        Settings settings = PlatformManager.getInstance().getSettings();
        Settings.Scope scope = Settings.Scope.AppLocal;
        RemoteSettingsMonitorImpl settingsMonitor = (RemoteSettingsMonitorImpl) settings;
        RemoteSettingsMonitorImpl.ListenerEntry entry = settingsMonitor.new ListenerEntry(scope, "whisperplay.conn_policy_one_per_remote_device", policyListener);
        synchronized (settingsMonitor.listenerEntries) {
            settingsMonitor.listenerEntries.remove(entry);
        }

        if (deregister) {
            try {
                WhisperLogger.debug("WPServer", "stopping WPServer " + this, null);
                deregisterAll();
            } catch (j.a.a.g_2 e) {
                WhisperLogger.warn("WPServer", "Failed to deregister services. " + this, e);
            }
        }
        if (cacheSids != null) {
            for (String sid : cacheSids) {
                CacheChannel.channels.remove(sid);
            }
            cacheSids.clear();
        }
        stopRequested = true;
        if (serverThreads != null) {
            for (ServerTransportThread server : serverThreads) {
                try {
                    server.onCancel();
                } catch (Exception e) {
                    WhisperLogger.warn("WPServer", "Problem interrupting server transport. " + this, e);
                }
            }
            serverThreads = null;
        }
        transportPairs.clear();
        // A negative wait falls back to 20000 ms. A timeout that is negative or longer than the
        // wait becomes half the wait; for example, a timeout of 30000 with a 20000 wait becomes
        // 10000.
        if (waitSec < 0) {
            waitSec = 20000;
        }
        if (timeout < 0 || timeout > waitSec) {
            timeout = waitSec / 2;
        }
        final long t1 = timeout;
        final long t2 = waitSec;

        // With waitForClients set, the pool shutdown runs on the caller's thread while the server
        // monitor is still held; otherwise it runs as a separate posted task.
        if (waitForClients) {
            finishStop(t1, t2);
        } else {
            ThreadUtils.postToThreadPool("WPServer_Stop", new Runnable() {
                @Override
                public void run() {
                    finishStop(t1, t2);
                }
            });
        }
    }

    /**
     * Shuts the pool down outside the server monitor, then clears e and wakes any threads waiting
     * on the server. Each device then gets onDisconnected, and an exception from one device is
     * logged without stopping the notices to the rest.
     */
    public final void finishStop(long timeout, long waitSec) {
        taskExecutor.shutdown(timeout, waitSec);
        synchronized (this) {
            e = false;
            notifyAll();
        }
        WhisperLogger.debug("WPServer", "WPServer stopped, notifying listeners. " + this, null);
        for (Device processor : processors) {
            try {
                processor.onDisconnected();
            } catch (Exception e) {
                WhisperLogger.warn("WPServer", "Processor exception when handling server stop notification. " + this, e);
            }
        }
    }

    public void closeManager(ConnectionManager<DeviceManager, DiscoveryServiceClient> ccm) {
        ccm.close();
    }

    /**
     * Adds one listener per supported channel to serverThreads; channels that produce no listener,
     * such as cache transports or failed builds, are skipped.
     */
    public final void createTransports(Device processor, List<String> supportedChannels, ServiceDescription description) {
        for (String ch : supportedChannels) {
            ServerTransportThread transportThread = createServerTransport(processor, ch, description);
            if (transportThread != null) {
                serverThreads.add(transportThread);
            }
        }
    }

    /**
     * A rejection is logged and rethrown, so callers see the full pool.
     */
    @Override
    public void execute(Runnable command) {
        try {
            taskExecutor.executeNamed("execute", command);
        } catch (RejectedExecutionException e) {
            WhisperLogger.error("WPServer", "Thread pool full.", e);
            throw e;
        }
    }

    /**
     * Returns false here, so a listener that leaves its loop while the server is still running is
     * not recreated unless a subclass overrides this.
     */
    public boolean shouldRestartOnExit() {
        return false;
    }

    /**
     * Registers a data exporter named after the app package, plus "_" and the label when the label
     * is non-empty; for example, package p with label tv gives "p_tv". The handle is stored on the
     * device, where deregisterCallback and findServiceBySid read it.
     */
    public void registerCallback(HandleBearingDevice handleBearingDevice, DeviceManager client, String appName) throws j.a.a.g_2 {
        ServiceDescription config = handleBearingDevice.getConfig();
        String nickname = handleBearingDevice.getLabel();
        DeviceCallback callback = client.createDataExporter(new StringBuilder().append(PlatformManager.getInstance().getAppPackage()).append(CompareUtils.isEmpty(nickname) ? "" : CommonUtils.concatStrings("_", nickname)).toString(), appName,
                config.accessLevel, config.version, config.security);
        handleBearingDevice.setHandle(callback);
    }

    /**
     * Matches the exact runtime class, so subclasses of cls are not found; returns the first match
     * in list order, or null.
     */
    public Device getServiceOfType(Class<?> cls) {
        for (Device processor : processors) {
            if (processor.getClass() == cls) {
                return processor;
            }
        }

        return null;
    }

    /**
     * Callbacks are matched by their handle's sid, which is absent before registration; other
     * devices are matched by config sid. Returns the first match, or null.
     */
    public Device findServiceBySid(String sid) {
        for (Device processor : processors) {
            String id = null;
            if (processor instanceof HandleBearingDevice) {
                DeviceCallback handle = ((HandleBearingDevice) processor).getHandle();
                if (handle != null) {
                    id = handle.service.sid;
                }
            } else {
                id = processor.getConfig().sid;
            }
            if (id != null && id.equals(sid)) {
                return processor;
            }

        }

        return null;
    }

    public DeviceManager getDeviceManager(ConnectionManager<DeviceManager, DiscoveryServiceClient> ccm) {
        return ccm.getClient();
    }

    /**
     * registerAll and deregisterAll each get a manager from here and close it through closeManager
     * when they finish.
     */
    public ConnectionManager<DeviceManager, DiscoveryServiceClient> getConnectionManager() throws j.a.a.g_2 {
        return CymeRenUtil.createRegistrarConnection();
    }

    /**
     * Defaults: the name "Unnamed", which becomes part of the pool name after "WPServer_", and a
     * maximum of 20 threads.
     */
    public static class ServerConfig extends j.a.a.m.a_2.a_3<ServerConfig> {
        public String name = "Unnamed";
        public int maxThreads = 20;
        public List<Device> services;

        public ServerConfig(List<Device> services) {
            super(null);
            this.services = services;
        }
    }

    /**
     * Listens on one server transport and hands every accepted connection to a worker task.
     */
    public class ServerTransportThread extends TaskExecutor.TaskRunnable {
        public final String sid;
        /**
         * runTask sets this to null under transportLock when its loop exits; onCancel waits for
         * that change.
         */
        public j.a.a.n.c_2 transport;

        public final Object transportLock = new Object();
        public final String channel;
        /**
         * Null while the policy is off; otherwise it maps each remote device uuid to that device's
         * current worker, guarded by policyLock.
         */
        public Map<String, WorkerProcess> processesByDevice = null;
        public final Object policyLock = new Object();
        /**
         * Copy-on-write, so onCancel can iterate while workers remove themselves from their own
         * threads.
         */
        public List<WorkerProcess> workers = new CopyOnWriteArrayList<>();
        /**
         * submitWorker waits on this between retries, and workers notify it when they finish while
         * the policy is on.
         */
        public final Object retryLock = new Object();
        /**
         * Connections whose remote uuid equals this local uuid are loopback connections and are
         * left out of the policy.
         */
        public final String localUuid = CymeRenUtil.getLocalUuid();
        /**
         * Written only by refreshPolicy; connectionOf and the notify at the end of a worker read
         * it.
         */
        public boolean onePerDevice = false;

        public ServerTransportThread(j.a.a.n.c_2 transport, String sid, String channel) {
            super("svr_" + sid + "_" + channel);
            this.transport = transport;
            this.sid = sid;
            this.channel = channel;
        }

        /**
         * Removes the map entry only if it still points at this worker, so a worker that was
         * replaced cannot evict the newer one.
         */
        public final void unregisterWorker(WorkerProcess worker) {
            CymeRenTransport connection = connectionOf(worker);
            if (connection != null) {
                synchronized (policyLock) {
                    if (processesByDevice != null && worker == processesByDevice.get(connection.remoteDevice.uuid)) {
                        processesByDevice.remove(connection.remoteDevice.uuid);
                    }
                }
            }
        }

        /**
         * Applies the current policy, calls e() on the transport and leaves if that throws. It
         * then accepts connections until a stop is requested, handing each to a worker. Accept or
         * setup failures set a response code and close the connection. Eleven failures in a row
         * end the loop. On the way out the transport is released and onCancel is woken.
         */
        @Override
        public void runTask() {
            WhisperLogger.debug("WPServer", CommonUtils.newBuilder("Running transport listener for: ").append(this.sid).toString(), null);
            this.refreshPolicy();
            int retryCount = 0;
            try {
                this.transport.e();
            } catch (j.a.a.n.f_2 e) {
                WhisperLogger.error("WPServer", "Error occurred during listening.", e);
                WhisperLogger.debug("WPServer", "Exiting transport listener: " + this.sid, null);
                return;
            }

            try {
                while (!stopRequested) {
                    j.a.a.n.e_2 connection = null;
                    boolean tryThreadLocal = false;

                    try {
                        connection = this.transport.a();
                        // Throws if no device matches the sid; that lands in the general catch as
                        // a 500.
                        j.a.a.h_2 processor = findServiceBySid(sid).getSession();
                        addDirectConnectionInfo(WhisperPlayServer.this, connection, sid);
                        if (processor != null) {
                            WorkerProcess worker = new WorkerProcess(sid, connection, processor);

                            // When a previous worker from the same remote device was just
                            // cancelled, submission retries while the pool is full, because that
                            // worker's thread frees only when it exits.
                            if (registerOnePerDevice(worker)) {
                                submitWorker(worker);
                            } else {
                                taskExecutor.submit(worker);
                            }

                            workers.add(worker);
                            retryCount = 0;
                        }

                    } catch (RejectedExecutionException e) {
                        WhisperLogger.error("WPServer", "Failed to execute connection, too many connections active. sid=" + this.sid + " Error Message :" + e.getMessage(), null);

                        if (connection instanceof CymeRenTransport) {
                            ((CymeRenTransport) connection).responseCode = 503;
                        }

                        tryThreadLocal = true;
                        logConnectionInfos("doRun(): RejectedExecutionException");
                    } catch (Exception e) {
                        if (connection instanceof CymeRenTransport) {
                            ((CymeRenTransport) connection).responseCode = e instanceof ServerException ? 507 : 500;
                        }

                        tryThreadLocal = true;
                        // If there is an exception during listen process, we DON'T stop the server.
                        // it will try to accept next incoming request until it reaches an max number of retries
                        if (!stopRequested) {
                            retryCount++;
                            WhisperLogger.warn("WPServer", "Transport error occurred during acceptance of message. #Failure :" + retryCount, e);
                        }
                        // The counter is reset after each handed-off connection, so eleven accept
                        // failures in a row end the listener.
                        if (retryCount > 10) {
                            WhisperLogger.warn("WPServer", "Failure :" + retryCount + " exceeded max retries at :" + 10 + ". Stopping server.", null);
                            break;
                        }
                    } finally {
                        // tryThreadLocal is set only on the failure paths, so a connection handed
                        // to a worker is left open for that worker.
                        if (connection != null && tryThreadLocal) {
                            connection.a();
                        }
                    }
                }
            } finally {
                // The transport is released and nulled even when the loop exits through an
                // exception; notifyAll lets onCancel stop waiting early.
                this.transport.c();
                synchronized (transportLock) {
                    transport = null;
                    transportLock.notifyAll();
                }
            }

            WhisperLogger.debug("WPServer", CommonUtils.newBuilder("Exiting transport listener: ").append(this.sid).toString(), null);
            // Under the server monitor, a listener that exited while the server still runs is
            // replaced only when shouldRestartOnExit allows it. The replacement is built for every
            // device whose config sid matches, on the same channel.
            synchronized (WhisperPlayServer.this) {
                WhisperLogger.debug("WPServer", "ServerTransport Exited :" + sid + ". Server stopped? :" + stopRequested + ". Restart On Exit? :" + shouldRestartOnExit(), null);
                if (!stopRequested) {
                    boolean restartOnExit = shouldRestartOnExit();
                    if (restartOnExit && WhisperPlayServer.this.serverThreads != null) {
                        serverThreads.remove(this);
                        for (Device processor : processors) {
                            ServiceDescription description = processor.getConfig();
                            if (description != null && !CompareUtils.isEmpty(description.sid) && description.sid.equals(this.sid)) {
                                ServerTransportThread serverThread = createServerTransport(processor, channel, description);
                                WhisperPlayServer.this.serverThreads.add(serverThread);
                                WhisperLogger.debug("WPServer", "Attempting a restart of the service since restartOnFailure is set :" + this.sid, null);
                                WhisperPlayServer.this.taskExecutor.submit(serverThread);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Calls d() on the transport and waits up to 6666 ms for runTask to null it (wait releases
         * the lock meanwhile), then cancels every worker.
         */
        @Override
        public void onCancel() {
            synchronized (transportLock) {
                j.a.a.n.c_2 current = transport;
                if (current != null) {
                    current.d();
                    try {
                        transportLock.wait(6666L);
                    } catch (InterruptedException e) {
                        WhisperLogger.error("WPServer", "Exception when waiting for server transport to interrupt", e);
                    }
                }

                // interrupt the workers as well
                for (WorkerProcess worker : workers) {
                    WhisperLogger.debug("WPServer", worker + " is interrupted", null);
                    worker.onCancel();
                }
            }
        }

        /**
         * Records the worker as the current one for its remote device. It returns true only when
         * it replaced an earlier worker, which is then cancelled outside policyLock and counted in
         * a metric per sid. It returns false when the policy is off, the connection is not a
         * CymeRenTransport, the connection is loopback, or this is the device's first worker.
         */
        public final boolean registerOnePerDevice(WorkerProcess worker) {
            CymeRenTransport connection = connectionOf(worker);
            if (connection != null) {
                WorkerProcess previousWorker;
                synchronized (policyLock) {
                    if (processesByDevice != null) {
                        previousWorker = processesByDevice.put(connection.remoteDevice.uuid, worker);
                    } else {
                        previousWorker = null;
                    }
                }

                if (previousWorker != null) {
                    CymeRenTransport c2 = (CymeRenTransport) previousWorker.connection;
                    // increase counter for CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE whisperplay service
                    WhisperLogger.logMetric(null, CommonUtils.newBuilder("ONE_PER_REMOTE_DEVICE_").append(sid).toString(), WhisperLogger.Metrics.LogEvent.COUNTER, 1.0);
                    WhisperLogger.debug("WPServer", String.format("CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE Interrupting client: UUID: %s Service Id: %s, Connection Id: %s Channel: %s ", c2.remoteDevice.uuid, sid, c2.connectionId, c2.channel), null);
                    previousWorker.onCancel();
                    return true;
                }
            }

            return false;
        }

        /**
         * Tries up to 5 submissions and waits up to 500 ms after each rejection, about 2.5 s at
         * most. A rejection on the fifth attempt is not rethrown.
         */
        public final void submitWorker(WorkerProcess worker) {
            for (int i = 0; i < 5; i++) {
                try {
                    taskExecutor.submit(worker);
                    break;

                } catch (RejectedExecutionException e2) {
                    // thread pool is full, wait and retry
                    synchronized (retryLock) {
                        try {
                            retryLock.wait(500L);
                        } catch (InterruptedException ex) {
                            // ignore because we only wait
                        }
                    }
                }
            }
        }

        /**
         * Returns the connection only when the policy is on for this listener, the connection is a
         * CymeRenTransport, and its remote uuid differs from the local one; otherwise null.
         */
        public final CymeRenTransport connectionOf(WorkerProcess process) {
            if (onePerDevice) {
                j.a.a.n.e_2 connection = process.connection;
                if (connection instanceof CymeRenTransport) {
                    CymeRenTransport linkTransport = (CymeRenTransport) connection;

                    // no need of special handling for locally loop back connections
                    // as connection policy is for remote devices only
                    if (!localUuid.equals(linkTransport.remoteDevice.uuid)) {
                        return linkTransport;
                    }
                }
            }

            return null;
        }

        /**
         * Called at listener start and after a policy change. The worker map is rebuilt only when
         * the enabled state flips, so turning the policy off and on again forgets the earlier
         * workers without cancelling them.
         */
        public void refreshPolicy() {
            boolean opd = onePerDeviceServices.contains(sid);
            if (opd != onePerDevice) {
                WhisperLogger.info("WPServer", "STR.setConnectionPolicyOnePerRemoteDevice() enabled=" + opd + " service Id: " + sid, null);
                onePerDevice = opd;
                synchronized (policyLock) {
                    processesByDevice = opd ? new HashMap<String, WorkerProcess>() : null;
                }
            }
        }

        /**
         * Serves one accepted connection until the client is done or the server stops.
         */
        public class WorkerProcess extends TaskExecutor.TaskRunnable {
            /**
             * Keeps the header flush in runTask and the close in onCancel from running at the same
             * time.
             */
            public final Object lock = new Object();
            public final j.a.a.n.e_2 connection;
            public final j.a.a.h_2 session;

            public WorkerProcess(String sid, j.a.a.n.e_2 connection, j.a.a.h_2 processor) {
                super(sid);
                this.connection = connection;
                this.session = processor;
            }

            /**
             * Records a ConnectionInfo and, under the lock, flushes pending headers (such as the
             * direct-connection info) when i() is true. It then publishes the connection for this
             * thread and loops session.a until it returns false or a stop is requested. f_2 errors
             * of type 4 or 5 end the loop without a warning. The finally block undoes the steps in
             * reverse: policy map, worker list, connection info, thread maps, then a single a()
             * call, since input and output are the same object.
             */
            @Override
            public void runTask() {
                if (connection instanceof CymeRenTransport) {
                    CymeRenTransport linkTransport = (CymeRenTransport) connection;
                    connectionInfos.add(new ConnectionInfo(linkTransport.remoteDevice.uuid, linkTransport.serviceDescription.sid, linkTransport.connectionId, linkTransport.channel));
                    WhisperLogger.debug("WPServer", describe(true) + " count=" + connectionInfos.size(), null);
                }

                synchronized (lock) {
                    if (connection instanceof CymeRenTransport) {
                        try {
                            if (connection.i()) {
                                ((CymeRenTransport) connection).flushHeaders();
                            }
                        } catch (j.a.a.n.f_2 e1) {
                            WhisperLogger.error("WPServer", "Fail to flush the headers back", e1);
                        }
                    }
                }

                currentConnection.set(connection);
                threadConnections.put(Thread.currentThread(), connection);

                j.a.a.n.e_2 inputTransport = null;
                j.a.a.n.e_2 outputTransport = null;
                try {
                    inputTransport = connection;
                    outputTransport = connection;
                    // For a CymeRenTransport connection, the protocol from c_4 is replaced by the
                    // connection's own protocol.
                    j.a.a.l.i_2 protocol = WhisperPlayServer.this.c_4.a(inputTransport);
                    WhisperPlayServer.this.d.a(outputTransport);
                    if (connection instanceof CymeRenTransport) {
                        protocol = ((CymeRenTransport) connection).getProtocol();
                    }
                    while (!stopRequested && session.a(protocol, protocol)) {
                        // process messages until the client is done or the server stops
                    }
                } catch (j.a.a.n.f_2 e) {
                    int type = e.a;
                    if (type != 5 && type != 4) {
                        WhisperLogger.warn("WPServer", "Client " + connection + " has died, closing silently.", e);
                    }
                } catch (j.a.a.g_2 e) {
                    WhisperLogger.error("WPServer", "Thrift error occurred during processing of message.", e);
                } catch (Exception e) {
                    WhisperLogger.error("WPServer", "Error occurred during processing of message.", e);
                } finally {
                    // one worker exits, try to remove it from the connection policy registration
                    unregisterWorker(this);
                    workers.remove(this);
                    cleanup();

                    threadConnections.remove(Thread.currentThread());
                    currentConnection.remove();
                    if (inputTransport != null) {
                        inputTransport.a();
                    }

                    if (outputTransport != inputTransport && outputTransport != null) {
                        outputTransport.a();
                    }
                }

                // wake a worker submission that waits for a free thread
                if (onePerDevice) {
                    synchronized (retryLock) {
                        retryLock.notifyAll();
                    }
                }
            }

            /**
             * Builds the log line with the remote uuid, sid, connection id and channel, and the
             * word Starting or Closing.
             */
            public final String describe(boolean starting) {
                if (connection instanceof CymeRenTransport) {
                    CymeRenTransport c2 = (CymeRenTransport) connection;
                    return String.format("WorkerProcess: %s UUID: %s Service Id: %s, Connection Id: %s Channel: %s ", starting ? "Starting" : "Closing", c2.remoteDevice.uuid, c2.serviceDescription.sid, c2.connectionId, c2.channel);
                }
                return "WorkerProcess:";
            }

            /**
             * Removes one entry equal to this connection's four fields, matching the
             * ConnectionInfo that runTask added.
             */
            public final void cleanup() {
                if (connection instanceof CymeRenTransport) {
                    CymeRenTransport c2 = (CymeRenTransport) connection;
                    connectionInfos.remove(new ConnectionInfo(c2.remoteDevice.uuid, c2.serviceDescription.sid, c2.connectionId, c2.channel));
                    WhisperLogger.debug("WPServer", describe(false) + " count=" + connectionInfos.size(), null);
                }
            }

            /**
             * Closes the connection under the worker lock, which makes the session loop in runTask
             * fail and exit; a failure to close is only logged.
             */
            @Override
            public void onCancel() {
                synchronized (lock) {
                    try {
                        connection.a();
                    } catch (Exception e) {
                        WhisperLogger.warn("WPServer", "Failed to interrupt connection.", e);
                    }
                }
            }
        }
    }

    /**
     * Holds at most one plain and one secure direct transport per sid and channel; a slot stays
     * null until its mode is first requested.
     */
    public static class DirectTransportPair {
        public DirectTransport plain;
        public DirectTransport secure;
    }

    /**
     * Both arguments must be non-null, but only the transport is kept.
     */
    public static class DirectTransport {
        public final j.a.a.n.c_2 transport;

        public DirectTransport(j.a.a.n.c_2 directTransport, ServerTransportThread serverTransport) {
            super();

            if (directTransport == null || serverTransport == null)
                throw new IllegalArgumentException("Params cannot be null");

            this.transport = directTransport;
        }
    }

    /**
     * Identifies a live worker connection; equality compares all four fields, so removal finds the
     * entry that was added.
     */
    public static class ConnectionInfo {
        public String uuid, connectionId, channel, serviceId;

        /**
         * The arguments map to uuid, serviceId, connectionId and channel in that order, which
         * differs from the field declaration order.
         */
        public ConnectionInfo(String u, String s, String c, String r) {
            this.uuid = u;
            this.serviceId = s;
            this.connectionId = c;
            this.channel = r;
        }

        /**
         * Null-safe comparison in which two nulls count as equal.
         */
        public static boolean valuesEqual(Object a, Object b) {
            return ((a == b) || (a != null && a.equals(b)));
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ConnectionInfo))
                return false;
            ConnectionInfo c2 = (ConnectionInfo) obj;
            return valuesEqual(uuid, c2.uuid) && valuesEqual(serviceId, c2.serviceId) && valuesEqual(connectionId, c2.connectionId) && valuesEqual(channel, c2.channel);
        }

        @Override
        public String toString() {
            return String.format("ConnectionInfo: | UUID: %s | Service Id: %s | Connection Id: %s | Channel %s |",
                    uuid, serviceId, connectionId, channel);
        }
    }

}
