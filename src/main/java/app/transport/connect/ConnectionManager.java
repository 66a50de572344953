package app.transport.connect;

import b.t.CompareUtils;
import app.error.WptException;
import app.error.WrappedException;
import app.platform.PlatformManager;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceCallback;
import app.discovery.rpc.DeviceManager;
import app.discovery.rpc.DiscoveryServiceClient;
import app.discovery.rpc.Route;
import app.discovery.rpc.ServiceDescription;
import app.cache.transport.CacheChannel;
import app.cache.transport.ChannelFactory;
import app.cache.transport.ChannelProperties;
import app.cache.transport.ConnectableTransport;
import app.cache.transport.DelegatingStream;
import app.cache.transport.OpenableTransport;
import app.cache.transport.TransportConfig;
import app.cache.transport.TransportManager;
import app.cache.transport.CymeRenTransport;
import app.common.util.CommonUtils;
import j.a.a.TException;
import j.a.a.TServiceClient;
import j.a.a.TServiceClientFactory;
import j.a.a.l.TBinaryProtocol;
import j.a.a.l.TProtocol;
import j.a.a.n.TTransport;
import j.a.a.n.TTransportException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Creates, maintains, and closes a connection to a service, determining the
 * correct transport to use, and the appropriate client type to work with.
 * Currently assumes that only one connection must be maintained
 * for each instance of this class.
 *
 */
public class ConnectionManager<N, T extends TServiceClient> {
    public static final String[] unreachableErrors = {"ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED"};

    public TTransport transport;

    public N client;

    public String protocol;

    public String serviceName;

    public String channelName;

    public TServiceClientFactory<T> clientFactory;

    /** Link service target, if any. */
    public Device device;

    public ServiceDescription description;

    public List<String> filteredChannels;

    public boolean metricsEnabled;

    public WhisperLogger.Logger2.LogContext metrics;

    /**
     * Instantiates a ConnectionManager for the given service that will remain
     * valid until otherwise instructed by calling {@link #close()}.
     *
     * @param DeviceCallback device and service description for this client to connect to
     */
    public ConnectionManager(DeviceCallback DeviceCallback,
                             TServiceClientFactory<T> ClientFactory) {
        if (DeviceCallback == null) {
            throw new IllegalArgumentException("Input DeviceCallback is null");
        }

        ServiceDescription description = DeviceCallback.description;
        if (description == null) {
            throw new IllegalArgumentException(
                    "Input DeviceCallback has null description");
        }

        if (ClientFactory == null) {
            throw new IllegalArgumentException(
                    "Input TServiceClientFactory<T> is null");
        }
        init(DeviceCallback.device, description, ClientFactory, null);
    }

    /**
     * Instantiates a ConnectionManager for the given service that will remain
     * valid until otherwise instructed by calling {@link #close()}.
     *
     * @param description service description for this client to connect to
     */
    public ConnectionManager(ServiceDescription description,
                             TServiceClientFactory<T> ClientFactory) {
        init(null, description, ClientFactory, null);
        // Metrics are enabled by this constructor and the four-argument one, but not by the
        // DeviceCallback constructor.
        metricsEnabled = true;
    }

    /**
     * Instantiates a ConnectionManager for the given device and service that
     * will remain valid until otherwise instructed by calling
     * {@link #close()}.
     *
     * @param device device hosting the service
     * @param description ServiceDescription for which this object should
     * manage a connection
     * @param ClientFactory factory creating the clients for the service
     * @param filteredChannels (optional) channels to try when a connection
     * requests filtered channels
     */
    public ConnectionManager(Device device,
                             ServiceDescription description,
                             TServiceClientFactory<T> ClientFactory,
                             List<String> filteredChannels) {
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        }
        if (description == null) {
            throw new IllegalArgumentException("Input Description is null");
        }
        if (ClientFactory == null) {
            throw new IllegalArgumentException(
                    "Input TServiceClientFactory<T> is null");
        }

        init(device, description, ClientFactory, filteredChannels);
        metricsEnabled = true;
    }

    public final void init(Device device,
                           ServiceDescription description,
                           TServiceClientFactory<T> ClientFactory,
                           List<String> filteredChannels) {
        client = null;
        transport = null;

        this.clientFactory = ClientFactory;
        // for local device we want to pass null to the registrar
        this.device = (device == null || CymeRenUtil.isLocalDevice(device)) ?
                null : device;
        this.description = description;

        // An empty list is stored as null, so a FILTERED_CHANNELS request with no channels falls
        // through to automatic channel selection. The copy keeps later changes to the caller's
        // list out of this object.
        this.filteredChannels =
                filteredChannels == null || filteredChannels.isEmpty() ?
                        null : new ArrayList<>(filteredChannels);

        // Callback services are named by the app package instead of their sid. The metric names
        // built from serviceName use that value.
        this.serviceName =
                CymeRenUtil.isCallbackDescription(description) ?
                        PlatformManager.getInstance().getAppPackage() : description.sid;
        // The log context is captured at construction, so all metrics from this manager go to that
        // context whatever thread connects.
        this.metrics = WhisperLogger.currentContext();
    }


    /**
     * Creates and returns a client for the service targeted by this object. The
     * caller must manage concurrency, invoke {@link #close()} to release
     * resources if necessary. If a client is already connected, it is returned.
     *
     * @param info Specific connection information (may be null)
     * @param timeout connection timeout in milliseconds; set to 0 to use the
     *        default
     * @return a client for the service targeted by this object
     * @throws TException on connection error; subsequent calls
     *             to any transport are in an undefined state and must be
     *             closed manually
     */
    public synchronized N connect(ConnectionInfo info, int timeout) throws TException {
        N client = null;
        if (info == null) {
            return connect(timeout);
        }

        // The connection info asks for the channels from "filteredChannels".
        if ("FILTERED_CHANNELS".equals(info.type)) {
            List<String> channels = filteredChannels;
            if (channels != null && !channels.isEmpty()) {
                // Try the channels one after the other; the last error is thrown if all fail.
                TException ex = null;
                // Each channel gets a full doConnect with its own retries and metrics. Because a
                // channel is named, failover to other transports does not apply.
                for (String channel : filteredChannels) {
                    try {
                        client = doConnect(channel, true, null, timeout, info);
                        // Connection via specific channel succeeded.
                        return client;
                    } catch (TException e) {
                        WhisperLogger.warn("Connection",
                                String.format("Connection with %s fails", channel), null);
                        WhisperLogger.debug("Connection", "Error:", e);

                        // swallow error
                        ex = e;
                    }
                }

                if (ex != null) {
                    throw ex;
                } else {
                    // The code should just have thrown the "ex" above, but let's be careful.
                    throw new TException("Cannot make connection");
                }
            }
        }

        client = doConnect(null, true, null, timeout, info);
        return client;
    }

    /**
     * Creates and returns a client for the service targeted by this object. The
     * caller must manage concurrency, invoke {@link #close()} to release
     * resources if necessary. If a client is already connected, it is returned.
     *
     * @param timeout connection timeout in milliseconds; set to 0 to use the
     *        default
     * @return a client for the service targeted by this object
     * @throws TException on connection error; subsequent calls
     *             to any transport are in an undefined state and must be
     *             closed manually
     */
    public synchronized N connect(int timeout) throws TException {
        N client = doConnect(null, true, null, timeout, null);
        return client;
    }

    /**
     * Creates and returns a client for the service targeted by this object. The
     * caller must manage concurrency, invoke {@link #close()} to release
     * resources if necessary. If a client is already connected, it is returned.
     *
     * @return a client for the service targeted by this object
     * @throws TException on connection error; subsequent calls
     *             to any transport are in an undefined state and must be
     *             closed manually
     */
    public synchronized N connect() throws TException {
        N client = doConnect(null, true, null, 0, null);
        return client;
    }

    /**
     * Returns the current client for the service targeted by this object, if a
     * previous connection has been established. This executes in constant time
     * and does not allocate new memory.
     *
     * @return a client for the specified service, or null if there is no
     *         connection
     */
    public synchronized N getClient() {
        return client;
    }

    /**
     * Closes this connection, making it inactive so that communication will no
     * longer succeed.
     */
    public synchronized void close() {
        WhisperLogger.debug("Connection",
                "calling Connection.close for device() "
                        + CymeRenUtil.describeDeviceRoutes(device), null);

        TTransport tmpTransport = transport;
        if (tmpTransport != null) {
            tmpTransport.close();
            transport = null;
        }
        client = null;
    }

    public final N doConnect(String channelName,
                             boolean retry,
                             String protocol,
                             int timeout,
                             ConnectionInfo routeInfo)
            throws TException {
        WhisperLogger.Logger2.LogEvent record = WhisperLogger.Logger2.LogEvent.RECORD;
        WhisperLogger.Logger2.LogEvent counter = WhisperLogger.Logger2.LogEvent.COUNTER;
        N localClient;
        synchronized (this) {
            // The set is new for every call, so transports excluded by failover are forgotten
            // between connect calls.
            Set<String> excludedTransports = new HashSet<>();
            try {
                try {
                    if (metricsEnabled) {
                        WhisperLogger.logMetric(metrics, "CONNECTION_ATTEMPTS_" + serviceName, counter, 1.0);
                    }
                    localClient = connectWithRetries(channelName, retry, protocol, timeout, routeInfo,
                            excludedTransports);
                    if (metricsEnabled) {
                        WhisperLogger.logMetric(
                                metrics,
                                String.format("%s%s_%s", "CONNECTION_SUCCESS_", serviceName, this.channelName),
                                counter,
                                1.0);
                    }
                } catch (TException e) {
                    // On failure, one failure is counted for each transport excluded during this
                    // call, plus one for the channel tried last.
                    if (metricsEnabled) {
                        if (!excludedTransports.isEmpty()) {
                            for (String excluded : excludedTransports) {
                                WhisperLogger.logMetric(
                                        metrics,
                                        String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceName, excluded),
                                        counter,
                                        1.0);
                            }
                        }
                        WhisperLogger.logMetric(
                                metrics,
                                String.format("%s%s_%s", "CONNECTION_FAILURE_", serviceName, this.channelName),
                                counter,
                                1.0);
                    }
                    throw e;
                }
            } finally {
                // The record event is logged whether the attempt succeeds or fails.
                if (metricsEnabled) {
                    WhisperLogger.logMetric(metrics, null, record, 0.0);
                }
            }
        }
        return localClient;
    }

    public N connectWithRetries(String channelName,
                                boolean retry,
                                String protocol,
                                int timeout,
                                ConnectionInfo routeInfo,
                                Set<String> excludedTransports)
            throws TException {
        WhisperLogger.Logger2.LogEvent counter = WhisperLogger.Logger2.LogEvent.COUNTER;

        N localClient;
        synchronized (this) {
            localClient = this.client;
            // An existing client short-circuits the whole attempt. In that case the protocol
            // argument is ignored and this.protocol keeps its earlier value.
            if (localClient == null) {
                // The protocol is stored in the field, not a local, because handleErrorResponse
                // may replace it on a 501. The retry then reads this.protocol.
                this.protocol = protocol;

                int totalAttempts = 0;

                while (true) {
                    WhisperLogger.debug("Connection",
                            "Connection Attempt #:" + totalAttempts + ": Excluded transports :" +
                                    excludedTransports, null);
                    try {
                        try {
                            // Assigning the field caches the client. A later connect call returns
                            // it at once, without reconnecting, until close() runs.
                            return this.client = connectOnce(
                                    channelName,
                                    this.protocol,
                                    timeout,
                                    routeInfo,
                                    excludedTransports);
                        } catch (WrappedException e) {
                            Exception cause = e.cause;

                            if (cause instanceof WptException && metricsEnabled) {
                                TTransportException transportException = (WptException) cause;
                                WhisperLogger.logMetric(
                                        metrics,
                                        String.format(
                                                "%s%d_%s_%s",
                                                "CLIENT_WPTE_ERROR_CODE_",
                                                transportException.type_,
                                                serviceName,
                                                this.channelName),
                                        counter,
                                        1.0);
                            }

                            checkRetry(retry, ++totalAttempts, e);
                        } catch (WptException e) {
                            if (metricsEnabled) {
                                String message = e.getMessage();
                                // A message mentioning a socket timeout is counted under code 1007
                                // instead of the exception's own type.
                                boolean hasReadFailure = !CompareUtils.isEmpty(message) &&
                                        message.contains("SocketTimeoutException");
                                String metric = hasReadFailure ?
                                        String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_",
                                                1007, serviceName, this.channelName) :
                                        String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_",
                                                e.type_, serviceName, this.channelName);

                                WhisperLogger.logMetric(
                                        metrics,
                                        metric,
                                        counter,
                                        1.0);
                            }

                            WhisperLogger.warn("Connection",
                                    "Exception in connection. Exception code :" + e.type_ + " :" +
                                            e.getClass().toString() + " :" + e.getMessage(), null);

                            // Without a requested channel, the failed transport is excluded and
                            // another one is tried with a fresh attempt counter.
                            if (CompareUtils.isEmpty(channelName) &&
                                    (e.type_ == 2 || e.type_ == 1012) &&
                                    this.channelName != null) {
                                WhisperLogger.info3("Connection",
                                        "Excluded transport :" + this.channelName, null);

                                if (metricsEnabled) {
                                    WhisperLogger.logMetric(
                                            metrics,
                                            String.format("%s%s_%s",
                                                    "CONNECTION_FAIL_OVER_",
                                                    serviceName, this.channelName),
                                            counter,
                                            1.0);
                                }

                                excludedTransports.add(this.channelName);
                                // Resetting the counter gives the next transport its own full
                                // retry budget. The loop can only end because each failover adds a
                                // name to excludedTransports, which shrinks the set of channels
                                // getTransport will pick from.
                                totalAttempts = 0;
                            } else {
                                throw e;
                            }
                        }
                    } catch (Throwable t) {
                        close();
                        throw t;
                    }
                    // This is reached only after a WrappedException or a failover. The previous
                    // transport is closed so the next connectOnce starts with no client and no
                    // transport.
                    close();
                }
            }
        }
        return localClient;
    }


    /**
     * Method to help encapsulate the technical details of completing a
     * protocol-based connection. Failures are translated into a
     * WptException, or into a WrappedException when a retry is possible.
     * @param channelName preferred transport if known
     * @param protocol preferred protocol if known
     * @param timeout desired connection timeout
     * @return a connected client (possibly from the cache) for service
     * @throws WrappedException
     * @throws TException
     */
    public synchronized N connectOnce(String channelName,
                                      String protocol,
                                      int timeout,
                                      ConnectionInfo routeInfo,
                                      Set<String> excludedTransports)
            throws TException, WrappedException {
        WhisperLogger.debug("Connection",
                "doConnectOnce, device=" + CymeRenUtil.describeDeviceRoutes(device) +
                        ", service=" + description + ", protocol=" + protocol + ", channel=" +
                        channelName + "; excluded=" + excludedTransports,  null);
        WhisperLogger.Logger2.LogEvent start =
                WhisperLogger.Logger2.LogEvent.START_TIMER;
        WhisperLogger.Logger2.LogEvent stop =
                WhisperLogger.Logger2.LogEvent.STOP_TIMER;
        WhisperLogger.Logger2.LogEvent remove =
                WhisperLogger.Logger2.LogEvent.REMOVE_TIMER;

        try {
            ConnectionParams connectionParams =
                    createConnectionParams(channelName, routeInfo);

            // Only 0 or -1 is ever produced here. 0 is copied into a CymeRenTransport when
            // route info was supplied, and -1 leaves the transport's endPoint untouched.
            int endPoint = routeInfo != null ? 0 : -1;

            TTransport tmpTransport =
                    getTransport(connectionParams, protocol, timeout, excludedTransports);

            // The field is assigned before the null check so that the catch block and
            // handleErrorResponse can still inspect the transport that failed.
            transport = tmpTransport;
            if (tmpTransport == null) {
                // We failed to connect with all the available channels. Throw an exception.
                throw new WptException(1);
            }

            // Specific connection info is being used. Copy the endPoint into CymeRenTransport.
            if (endPoint != -1) {
                if (tmpTransport instanceof CymeRenTransport) {
                    CymeRenTransport wlTransport = (CymeRenTransport) tmpTransport;
                    wlTransport.endPoint = endPoint;
                }
            }

            // A CacheChannel transport supplies a ready client and is never opened. Any other
            // transport reaches this point with client still null, so it gets opened and wrapped.
            if ((client = getCachedClient()) == null) {
                if (metricsEnabled) {
                    // Beginning connection
                    WhisperLogger.logMetric(
                            metrics,
                            String.format("%s%s_%s",
                                    "CONNECTION_SETUP_TIME_", serviceName,
                                    this.channelName),
                            start,
                            0.0);
                }

                transport.open();

                TTransport tmpT = transport;
                if (tmpT instanceof CymeRenTransport) {
                    CymeRenTransport wlt = (CymeRenTransport) tmpT;
                    TServiceClientFactory<T> clientFactory = getClientFactory();
                    // The serialized protocol is built once per transport and reused if this
                    // transport is connected again.
                    if (wlt.serializedTransport == null) {
                        wlt.serializedTransport = wlt.serialize(wlt);
                    }
                    client = (N) clientFactory.getClient(wlt.serializedTransport);

                    TTransport ssl = wlt.wrapped;
                    TProtocol sslProtocol = null;
                    if (ssl != null) {
                        sslProtocol = wlt.serialize(ssl);
                    }

                    if (sslProtocol != null) {
                        // the client created here is not kept
                        getClientFactory().getClient(sslProtocol);
                    }
                } else {
                    // Transports that are not CymeRenTransport get a binary protocol with
                    // strict read off and strict write on.
                    client = (N) getClientFactory().getClient(new TBinaryProtocol(tmpT, false, true));
                }

                if (metricsEnabled) {
                    // Connection established
                    WhisperLogger.logMetric(
                            metrics,
                            String.format("%s%s_%s",
                                    "CONNECTION_SETUP_TIME_", serviceName,
                                    this.channelName),
                            stop,
                            0.0);
                }
            }
        } catch (Exception e) {
            WhisperLogger.debug("Connection",
                    "Exception in connection:" + e.getMessage(), e);

            if (metricsEnabled) {
                // Connection errored, remove the timer
                WhisperLogger.logMetric(
                        metrics,
                        String.format("%s%s_%s", "CONNECTION_SETUP_TIME_",
                                serviceName, this.channelName),
                        remove,
                        0.0);
            }

            // The order matters. handleConnectionError turns recognised failures into specific
            // WptExceptions first. Only if it returns does handleErrorResponse read the peer's
            // response code. The trailing throw is reached only when neither of them threw.
            handleConnectionError(e);
            handleErrorResponse(transport, protocol, e);
            throw new WptException(-1, "Unknown error: " +
                    e.getClass().toString() + ":" + e.getMessage());
        }

        // A CacheChannel with no registered client leaves client null without throwing inside the
        // try. This check turns that case into a failure.
        N localClient = client;
        if (localClient == null) {
            throw new WptException(-1, "Connection client is null");
        }

        return localClient;
    }

    public final N getCachedClient() {
        N localClient = client;

        // Check if this is a WpObject transport and return its cached client.
        if (transport instanceof CacheChannel) {
            WhisperLogger.debug("Connection", "Returning a cache transport for " +
                    description.sid, null);
            String name = ((CacheChannel) transport).name;
            // The client is looked up by the channel's name in the shared static map and written
            // back to the field, even when it is null.
            localClient = (N) CacheChannel.clients.get(name);
            if (localClient == null) {
                WhisperLogger.warn("Connection",
                        "Unable to get client for TWpObjectCacheTransport: " +
                        ((CacheChannel) transport).name, null);
                if (metricsEnabled) {
                    WhisperLogger.logMetric(
                            metrics,
                            String.format("%s%s_%s", "CLIENT_TWPOCTRANSPORT_ERROR_",
                            serviceName, channelName),
                            WhisperLogger.Logger2.LogEvent.COUNTER,
                            1.0);
                }
            }
            client = localClient;
        }

        return localClient;
    }

    /**
     * Callback services ignore caller route info, so their route is never overridden and no
     * endpoint is set.
     */
    public synchronized ConnectionParams createConnectionParams(String channelName, ConnectionInfo routeInfo) {
        // callback services ignore the route information
        ConnectionInfo info = CymeRenUtil.isCallbackDescription(description) ? null : routeInfo;
        return new ConnectionParams(device, description, channelName, info);
    }

    /**
     * Class containing the connection params.
     * @see {@link ConnectionManager}
     */
    public static final class ConnectionParams {

        public final Device device;

        public final ServiceDescription description;

        public final String channelName;

        public final ConnectionInfo routeInfo;

        public ConnectionParams(Device device,
                                ServiceDescription description, String channelName,
                                ConnectionInfo routeInfo) {
            this.device = device;
            this.description = description;
            this.channelName = channelName;
            this.routeInfo = routeInfo;
        }
    }

    /**
     * Method to get a generic transport from the <code>TransportManager</code>.
     * Remembers the name of the selected channel.
     * @return the transport, or null if none could be obtained
     * @throws TTransportException in case of a failure
     */
    public final TTransport getTransport(ConnectionParams connectionParams,
                                         String protocol,
                                         int timeout,
                                         Set<String> excludedTransports)
            throws TTransportException {
        TransportManager transportManager = TransportManager.Holder.INSTANCE;

        Device device = connectionParams.device;
        ServiceDescription description = connectionParams.description;
        String channelName = connectionParams.channelName;
        ConnectionInfo routeInfo = connectionParams.routeInfo;
        app.discovery.rpc.ConnectionInfo info;
        String channelUsedInFactoryLookup = null;
        // Local targets skip the registrar entirely. Remote targets ask it for fresh connection
        // info and fall back to the device given here when that call throws.
        if (device == null || CymeRenUtil.isLocalDevice(device)) {
            info = new app.discovery.rpc.ConnectionInfo();
            info.device = info.localDevice = CymeRenUtil.getLocalDevice(true);
        } else {
            ConnectionManager<DeviceManager, DiscoveryServiceClient> registrar = null;
            try {
                registrar = CymeRenUtil.createRegistrarConnection();
                info = registrar.getClient().getServiceInfo(device.deviceId);
            } catch (TException ex) {
                WhisperLogger.error("TTransportManager", "Exception when trying to get " +
                        "ConnectionInfo from Registrar. Using the default device passed in. Exception :" +
                        ex.getMessage(), null);
                info = new app.discovery.rpc.ConnectionInfo();
                info.localDevice = CymeRenUtil.getLocalDevice(true);
                info.device = device;
            } finally {
                if (registrar != null) {
                    // The registrar connection is closed on both the success and the failure path.
                    // It is a separate ConnectionManager and holds its own transport.
                    registrar.close();
                }
            }

            // Use the registrar's device if it has routes (for the requested channel),
            // otherwise the device passed in.
            Device remoteDevice = info.device;
            // The registrar's copy of the device is preferred only if it has routes, and, when a
            // channel was requested, a route for that channel. Otherwise info.device is reset to
            // the caller's device so later lookups use that one.
            if (remoteDevice != null && remoteDevice.routeCount() != 0 &&
                    (CompareUtils.isEmpty(channelName) ||
                            remoteDevice.routes.containsKey(channelName))) {
                device = remoteDevice;
            } else {
                info.device = device;
            }

            // using the specified channel name,
            // replace the route information with what has passed in.
            if (routeInfo != null) {
                Route settings = routeInfo.settings;
                if (settings != null) {
                    // A caller-supplied route overrides the stored route for the requested
                    // channel. With no channel name, it is stored under a null key.
                    info.device.routes.put(channelName, settings);
                }
            }
        }

        // Services that require a secure transport bypass the route and external-channel selection
        // below. They are wrapped in an OpenableTransport bound to the target device.
        boolean isDMS = transportManager.requiresSecureTransport(description);

        boolean basicModeCheck = false;
        TransportManager.TransportChannel channel;
        if (isDMS) {
            WhisperLogger.debug("TTransportManager",
                    String.format(
                            "Get transport for bridge service %s", description.sid), null);
            TransportManager.TransportChannel resultChannel = transportManager.getChannel(
                    description, null, timeout, excludedTransports);
            if (resultChannel != null) {
                channel = new TransportManager.TransportChannel(
                        new OpenableTransport(resultChannel.handle, device), resultChannel.serverName);
            } else {
                channel = new TransportManager.TransportChannel(null, null);
            }
        } else {
            // determine buffer size and transport data limit
            int buffer = routeInfo == null ? timeout : 0;

            TransportManager.TransportChannel resultChannel;
            if (info.device == null || CymeRenUtil.isLocalDevice(info.device)) {
                WhisperLogger.debug("TTransportManager",
                        String.format(
                                "Get transport for local device %s", description.sid), null);
                resultChannel = transportManager.getChannel(description, channelName, timeout, excludedTransports);
            } else {
                WhisperLogger.debug("TTransportManager",
                        String.format(
                                "Get transport for remote device %s; channel:%s", description.sid,
                                channelName), null);
                basicModeCheck = CymeRenUtil.isBasicMode(description.security);
                if (info.device == null || info.device.routeCount() == 0) {
                    WhisperLogger.error("TTransportManager",
                            "Unable to get external transport, device or routes is null, channel=" + channelName,  null);
                    resultChannel = null;
                } else {
                    ConnectableTransport ext = null;
                    // Get the external channel
                    if (!CompareUtils.isEmpty(channelName)) {
                        // Check to see if the specified channel exists.
                        if (!CompareUtils.isEmpty(channelName) && (info.device.routeCount() != 0 && info.device.routes.containsKey(channelName))) {
                            WhisperLogger.debug("TTransportManager",
                                    "Getting external transport for channel:" + channelName, null);
                            ext = PlatformManager.getInstance().getExternalChannel(channelName);
                        }
                    } else {
                        // The TreeSet orders candidate channels by ConnectableTransport's natural
                        // ordering, and the first one is chosen. Only channels that are connected,
                        // not excluded, and routed on the device are added.
                        Set<ConnectableTransport> connectedChannels = new TreeSet<>();
                        if (info.device.routeCount() != 0) {
                            // Get the list of channels where we have connectivity.
                            for (String id : info.device.routes.keySet()) {
                                ConnectableTransport channel1 = PlatformManager.getInstance().getExternalChannel(id);
                                WhisperLogger.debug("TTransportManager",
                                        "Getting external transport for channel:" + id + ": Channel connected? :"
                                        + (channel1 == null ? false : channel1.isConnected()) + ": ext channel :" + channel1,  null);
                                if (channel1 != null && channel1.isConnected() &&
                                        !(excludedTransports != null && excludedTransports.contains(channel1.getName())) &&
                                        info.device.routes.get(channel1.getName()) != null) {
                                    connectedChannels.add(channel1);
                                }
                            }
                        }
                        Iterator<ConnectableTransport> iterator = connectedChannels.iterator();
                        if (iterator.hasNext()) {
                            ext = iterator.next();
                        }
                    }

                    if (ext == null) {
                        WhisperLogger.error("TTransportManager",
                                "Unable to get external transport, channel factory is null, channel=" +
                                        channelName,  null);
                        resultChannel = null;
                    } else {
                        Route route = info.device.routes.get(ext.getName());
                        if (route != null) {
                            TransportConfig.Builder builder = new TransportConfig.Builder();
                            TTransport externalTransport;
                            // Basic security mode opens a plain socket. Any other mode opens a
                            // channel. Both are given the same route, limit and buffer settings.
                            if (basicModeCheck) {
                                builder.settings = route;
                                builder.limit = timeout < 0 ? 0 : timeout;
                                builder.bufferSize = buffer < 0 ? 0 : buffer;
                                externalTransport = ext.openSocket(builder.build());
                            } else {
                                builder.settings = route;
                                builder.limit = timeout < 0 ? 0 : timeout;
                                builder.bufferSize = buffer < 0 ? 0 : buffer;
                                externalTransport = ext.openChannel(builder.build());
                            }
                            resultChannel = new TransportManager.TransportChannel(externalTransport, ext.getName());
                        } else {
                            WhisperLogger.error("TTransportManager",
                                    "Unable to get external transport, route info null, channel=" +
                                            channelName,  null);
                            resultChannel = null;
                        }
                    }
                }

                // Boolean.TRUE.equals(null) is always false
                if (resultChannel != null && routeInfo != null && Boolean.TRUE.equals(null)) {
                    Map<ChannelProperties.PropertyKey, Object> channelsNeeded =
                            new HashMap<>();
                    Set<ConnectableTransport> possibleFactories =
                            new TreeSet<>();
                    Iterator<ConnectableTransport> it =
                            PlatformManager.getInstance().getChannels().iterator();
                    while (it.hasNext()) {
                        ConnectableTransport transport1 = it.next();
                        WhisperLogger.info3("TTransportManager", "Looking at channel :" +
                                (transport1 != null ? transport1.getName() : "No id"), null);

                        if (transport1 != null && transport1.getDescriptor() != null) {
                            ChannelProperties properties = transport1.getDescriptor();
                            boolean allMatch = false;
                            // An empty requirements map leaves allMatch false, so no factory is
                            // collected.
                            if (channelsNeeded.size() != 0) {
                                allMatch = true;
                                for (Map.Entry<ChannelProperties.PropertyKey, Object> prop :
                                        channelsNeeded.entrySet()) {
                                    Object definedProp =
                                            properties.values.get(prop.getKey());
                                    if (definedProp == null) {
                                        allMatch = false;
                                        break;
                                    }
                                    // the first key needs at least the required value, the next
                                    // two need the same flag, any other key always matches
                                    boolean matches;
                                    // Matching is by the key's ordinal. For key 0 the channel
                                    // value must be at least the requirement, so a required 2
                                    // matches a defined 3 but not a defined 1. Keys 1 and 2 need
                                    // equal booleans.
                                    switch (prop.getKey().ordinal()) {
                                        case 0:
                                            matches = definedProp instanceof Integer &&
                                                    ((Integer) definedProp).intValue() >=
                                                            ((Integer) prop.getValue()).intValue();
                                            break;
                                        case 1:
                                        case 2:
                                            matches = definedProp instanceof Boolean &&
                                                    ((Boolean) definedProp).booleanValue() ==
                                                            ((Boolean) prop.getValue()).booleanValue();
                                            break;
                                        default:
                                            matches = true;
                                            break;
                                    }
                                    if (!matches) {
                                        allMatch = false;
                                        break;
                                    }
                                }
                            }
                            if (allMatch) {
                                possibleFactories.add(transport1);
                            }
                        }
                    }
                    WhisperLogger.debug("TTransportManager",
                            "Associated channels size="+possibleFactories.size(), null);
                    ConnectableTransport associatedFactory = possibleFactories.size() > 0 ?
                            possibleFactories.iterator().next() : null;
                    WhisperLogger.debug("TTransportManager",
                            "AssociatedFactory obtained :" + associatedFactory,  null);
                    channelUsedInFactoryLookup = associatedFactory == null ? null : associatedFactory.getName();
                    CommonUtils.logError("Associated Id obtained :", channelUsedInFactoryLookup,
                             "TTransportManager", null);
                }
            }

            if (resultChannel == null) {
                channel = new TransportManager.TransportChannel(null, channelName);
            } else {
                ConnectableTransport ext1 =
                        PlatformManager.getInstance().getExternalChannel(resultChannel.serverName);

                Device localDevice = info.localDevice;
                String serialName = null;
                // A serial name is derived only when the local device has a route for the selected
                // channel and that external channel exists. Otherwise the transport is built with
                // a null serial name.
                if (ext1 != null && localDevice != null && localDevice.routeCount() > 0 &&
                        localDevice.routes.containsKey(resultChannel.serverName)) {
                    serialName = ext1.getSerialName(localDevice.routes.get(resultChannel.serverName));
                }

                TTransport externalTransport = resultChannel.handle;
                // Delegating and cache transports are returned as they are. Every other external
                // transport is wrapped in a CymeRenTransport.
                if (!(externalTransport instanceof DelegatingStream) &&
                        !(externalTransport instanceof CacheChannel)) {
                    CymeRenTransport wlTransport;
                    // The platform channel factory builds the wrapper only in basic security mode,
                    // and only when that component is present. Otherwise a CymeRenTransport is
                    // constructed directly.
                    if (PlatformManager.getInstance().hasComponent(ChannelFactory.class) &&
                            basicModeCheck) {
                        wlTransport = PlatformManager.getInstance()
                                .getComponent(ChannelFactory.class)
                                .createTransport(
                                        externalTransport,
                                        channelUsedInFactoryLookup,
                                        description,
                                        localDevice,
                                        info.device,
                                        resultChannel.serverName,
                                        protocol,
                                        info.host,
                                        info.port,
                                        serialName,
                                        localDevice.uuid,
                                        CymeRenUtil.getDeviceType(localDevice));
                    } else {
                        wlTransport = new CymeRenTransport(
                                externalTransport,
                                channelUsedInFactoryLookup,
                                description,
                                localDevice,
                                info.device,
                                true,
                                null,
                                null,
                                resultChannel.serverName,
                                protocol,
                                false,
                                info.host,
                                info.port,
                                serialName,
                                localDevice.uuid,
                                CymeRenUtil.getDeviceType(localDevice));
                    }
                    externalTransport = wlTransport;

                    // Boolean.TRUE.equals(null) is always false
                    if (routeInfo != null && Boolean.TRUE.equals(null)) {
                        wlTransport.useLocalDevice = true;
                    }
                }

                channel = new TransportManager.TransportChannel(externalTransport, resultChannel.serverName);
            }
        }
        // The selected channel name is recorded even when no transport was obtained. Metrics and
        // failover use it to name the channel that failed.
        this.channelName = channel.serverName;

        return channel.handle;
    }

    /**
     * Signals whether the connection manager should retry after a failure. If
     * retry is allowed and fewer than two attempts were made, further execution
     * is allowed. Otherwise, a WptException with the cause of the passed in
     * exception is thrown.
     *
     * @param allowRetries true to acknowledge that a connection attempt is
     * allowed to be retried, false to throw immediately
     * @param attempts number of attempts so far
     * @param e current exception that the connection is based on
     * @throws WptException if retry conditions are not satisfied
     */
    public final void checkRetry(boolean allowRetries, int attempts, WrappedException e)
            throws WptException {
        WhisperLogger.debug("Connection",
                "Attempts per channel :"+attempts+": channel :" + channelName + ": should Retry :" +
                        allowRetries, null);
        // Two attempts is the cap: connectWithRetries increments its counter before calling here,
        // so the first WrappedException passes (attempts 1) and the second throws (attempts 2).
        // Without permission to retry, the first failure throws at once.
        if (!allowRetries || attempts >= 2) {
            throw new WptException(-1, e.cause);
        }
    }

    public void handleConnectionError(Exception e) throws WptException {
        boolean isUnableToFindDevice = false;
        boolean isUnreachable = false;

        // Type 1 is rethrown as type 1 before any message inspection. connectOnce throws it when
        // no transport could be obtained at all.
        if (e instanceof WptException &&
                ((WptException)e).type_ == 1) {
            isUnableToFindDevice = true;
            WhisperLogger.warn("Connection",
                    "No route to service :" + description + ": on device :" +
                            CymeRenUtil.describeDevice(device),  null);
        }

        if (isUnableToFindDevice) {
            throw new WptException(1, e);
        }

        // if the exception message contains any of the known error codes indicating a network
        // communication issue, return an exception indicating that the device is unreachable
        String errMsg = e.getMessage();
        if (errMsg != null) {
            // The first known error code found in the message wins. It is counted in the metric
            // name and mapped to type 2.
            for (String error : unreachableErrors) {
                if (errMsg.contains(error)) {
                    isUnreachable = true;
                    WhisperLogger.warn("Connection",
                            "Could not reach service." + description + "On device :" +
                                    CymeRenUtil.describeDevice(this.device) + ". Error code :" +
                                    error, null);
                    WhisperLogger.debug("Connection",
                            "Message :"+errMsg, null);

                    if (metricsEnabled) {
                        WhisperLogger.logMetric(
                                metrics,
                                String.format("%s%s_%s_%s",
                                        "CLIENT_WPTE_ERROR_CODE_", error,
                                        serviceName, channelName),
                                WhisperLogger.Logger2.LogEvent.COUNTER,
                                1.0);
                    }

                    break;
                }
            }
        }

        if (isUnreachable) {
            WhisperLogger.debug("Connection", "Return " +
                    "ERROR_DEVICE_UNREACHABLE", null);
            throw new WptException(2, e);
        }

        // For a local target, any transport exception not already classified ends here. A refused
        // connection to a callback service maps to 1006, and everything else maps to 1011.
        if ((device == null || CymeRenUtil.isLocalDevice(device)) &&
            e instanceof TTransportException) {
            String deviceName = null;
            boolean isLocalName  = false;
            if (e instanceof TTransportException) {
                deviceName = e.getMessage();
                isLocalName = CymeRenUtil.isCallbackDescription(description) &&
                        (device == null || CymeRenUtil.isLocalDevice(device)) &&
                        deviceName != null &&
                        deviceName.contains("Connection refused");
            }
            if (isLocalName) {
                throw new WptException(1006, e);
            }
            throw new WptException(1011, e);
        }

        // A remote transport exception of type 1 or 3 maps to 1012, which is eligible for
        // failover. Other remote failures fall through to handleErrorResponse.
        if ((device != null && !CymeRenUtil.isLocalDevice(device)) &&
            (e instanceof TTransportException)) {
            TTransportException transportException = (TTransportException) e;
            if (transportException.type_ == 1 || transportException.type_ == 3) {
                throw new WptException(1012, e);
            }
        }
    }

    /**
     * Reads the response code of a failed CymeRen transport and throws the
     * matching exception; a WrappedException signals that a retry is possible.
     *
     * @param transport transport object to inspect
     * @param protocol protocol used for the connection
     * @param e Exception that caused this to happen
     * @throws TTransportException describing the failure
     */
    public void handleErrorResponse(TTransport transport, String protocol, Exception e)
            throws WrappedException, TTransportException {
        if (transport instanceof CymeRenTransport) {
            boolean performRetry = false;
            CymeRenTransport wlTransport = (CymeRenTransport) transport;
            int code = -1;
            try {
                wlTransport.readResponse();
                code = wlTransport.responseCode;
                WhisperLogger.debug("Connection",
                        "Error code obtained from response :"+code, null);
            } catch (TTransportException ex) {
                WhisperLogger.warn("Connection",
                        "ErrorType: " + ex.type_ + " " + ex, null);
            }
            // -1 means readResponse failed or never set a code. Then a WptException of nonzero
            // type is rethrown unchanged, and anything else becomes type -1.
            if (code == -1) {
                WhisperLogger.error("Connection",
                        "Could not get response code for connection failure to :" +
                        description + ": on device :" + CymeRenUtil.describeDevice(device), null);
            }
            //if couldn't get error code from the readResponse
            // throw (if available) the exception captured in doConnect
            // else throw UNKNOWN
            if (code == -1) {
                if (e instanceof WptException) {
                    TTransportException transportException =  (WptException) e;
                    if(transportException.type_ != 0) {
                        throw transportException;
                    }
                }
                throw new WptException(-1, e);
            }

            WptException resultException = CymeRenTransport.toException(code);
            synchronized (this) {
                switch (code) {
                    case 401:
                        WhisperLogger.info3("Connection",
                                "Unable to authenticate with other device," +
                                        " clearing tokens and retrying (once).",
                                null);
                        // without a device there are no tokens to clear and no retry
                        Device targetDevice = device;
                        // Without a target device there is no id to pass to the channel factory,
                        // so a 401 is thrown without a retry.
                        if (targetDevice == null) {
                            break;
                        } else {
                            if (PlatformManager.getInstance().hasComponent(ChannelFactory.class)) {
                                PlatformManager.getInstance().getComponent(ChannelFactory.class)
                                        .setDeviceId(targetDevice.deviceId);
                            }
                        }
                        performRetry = true;
                        break;

                    case 505:
                        if (device != null) {
                            WhisperLogger.info3("Connection",
                                    "Service requires symmetric discovery but the local device is " +
                                            "unknown on destination device",
                                    null);
                            Device deviceCopy = device;
                            String channelNameLocal;
                            synchronized (this) {
                                channelNameLocal = channelName;
                            }
                            // A 505 is retried only if the message to the device was sent. The
                            // channel name is read under the lock because it names the channel
                            // that just failed.
                            if (MessageSender.sendToDevice(deviceCopy, channelNameLocal)) {
                                performRetry = true;
                            }
                        }
                        WhisperLogger.debug("Connection",
                                "Error code is not recognized, code=" + code, null);
                        break;

                    case 501: {
                        Map<String, String> headers = wlTransport.headers;
                        String supportedHeaders =
                                headers == null ? null : headers.get("x-amzn-avail-prots");
                        WhisperLogger.info3("Connection",
                                "supported headers :" + supportedHeaders, null);
                        String newProtocol = null;
                        if (!CompareUtils.isEmpty(supportedHeaders)) {
                            String[] protArray = supportedHeaders.split(",");
                            for (String entry : protArray) {
                                String protItem = entry.trim();
                                if (CymeRenUtil.isSupportedProtocol(protItem)) {
                                    // The first supported protocol that differs from the current
                                    // one is chosen, so a retry never repeats the protocol that
                                    // was just refused. If no other protocol is listed, the 501 is
                                    // thrown.
                                    if (!protItem.equals(this.protocol)) {
                                        newProtocol = protItem;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!CompareUtils.isEmpty(newProtocol)) {
                            WhisperLogger.info3("Connection",
                                    "Specified protocol " + protocol +
                                            " is not supported, attempting connection again with " +
                                            "new protocol: " + newProtocol, null);
                            this.protocol = newProtocol;
                            performRetry = true;
                        }
                        break;
                    }

                    default:
                        WhisperLogger.debug("Connection",
                                "Error code is not recognized, code=" + code, null);
                        break;
                }
            }
            WhisperLogger.debug("Connection",
                    "Error code obtained from response=" + code +", performRetry=" +
                    performRetry, null);

            // A WrappedException tells connectWithRetries to count an attempt and retry. Every
            // other outcome throws the mapped exception, which ends the attempt loop unless
            // failover applies.
            if (performRetry) {
                throw new WrappedException("Connection retry is possible", resultException);
            }
            throw resultException;
        }
    }

    /**
     * Synchronized so the factory is read under the same lock that connect holds.
     */
    public synchronized TServiceClientFactory<T> getClientFactory() {
        return clientFactory;
    }

    /**
     * Declares no members.
     */
    public interface ClientMarker<N> {
    }

    /**
     * Callback receiving a client or a failure code.
     */
    public interface ConnectionListener<N> {
        public void onFailure(int code) throws TException;

        public void accept(N client) throws TException;
    }
}
