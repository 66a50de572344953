/*
 * Accepts connections on one server transport and routes each one to a locally registered service
 * or callback, then copies bytes both ways between the two transports. serve() listens once and
 * loops on accept(), handing each accepted transport to a ConnectionHandler on a thread pool until
 * stop() sets the shared stopped flag and closes the server socket. Each handler checks the
 * requested service against its description, starts the service or looks up the callback through
 * the RegistrarService, copies the client's header values onto the service transport, opens it,
 * and starts TransportBridge runnables on the executor. Failures set a numeric status code on the
 * client transport before it is closed, and the per-connection metric timers are stopped, removed
 * or recorded on each path.
 */
package app.discovery;

import app.cache.transport.Authorization;
import app.cache.transport.ChannelFactory;
import app.cache.transport.CymeRenTransport;
import app.discovery.rpc.AppInfo;
import app.discovery.rpc.DescriptionFilter;
import app.discovery.rpc.Device;
import app.discovery.rpc.EncryptionType;
import app.discovery.rpc.ProtocolLevel;
import app.discovery.rpc.ServiceDescription;
import app.error.WptException;
import app.platform.PlatformManager;
import app.transport.connect.TaskExecutor;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import app.transport.connect.WhisperLogger.Logger2.LogContext;
import app.transport.connect.WhisperLogger.Logger2.LogEvent;
import b.t.a_2;
import j.a.a.TException;
import j.a.a.n.TServerTransport;
import j.a.a.n.TTransport;
import j.a.a.n.TTransportException;

import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadPoolServiceRouter {

    /**
     * Launch timeout of 30 000 ms, used as the total wait in ensureServiceRunning; it is static
     * and mutable, so a change applies to every router instance.
     */
    public static long defaultTimeout = TimeUnit.SECONDS.toMillis(30L);
    /**
     * The constructor rewrites this to include the channel, e.g. channel "inet" gives
     * "TThreadPoolServiceRouter: INET: "; a null channel gives the text null in its place.
     */
    public String logTag = "TThreadPoolServiceRouter";
    /**
     * Runs the TransportBridge tasks and is read for its active thread count when logging; the
     * handlers themselves are posted through ThreadUtils instead.
     */
    public TaskExecutor executor;
    /**
     * Shared between serve() and stop(), which may run on different threads; once true, serve()
     * leaves its accept loop and refuses to start again.
     */
    public final AtomicBoolean stopped = new AtomicBoolean();
    public TServerTransport serverTransport;
    public final RegistrarService serviceRegistry;
    public final String channel;
    /**
     * Must equal each service's external-encryption test in validateService, so one router accepts
     * only services whose setting matches this flag.
     */
    public final boolean secure;

    public ThreadPoolServiceRouter(TServerTransport transport, RegistrarService serviceRegistry, boolean secure, TaskExecutor executor, String channel) {
        // The format consumes the field initializer's value, so the tag is built once here;
        // toUpperCase is skipped for a null channel so construction does not throw.
        this.logTag = String.format("%s: %s: ", logTag, channel == null ? "null" : channel.toUpperCase());
        this.secure = secure;
        this.executor = executor;
        this.serviceRegistry = serviceRegistry;
        this.serverTransport = transport;
        this.channel = channel;
    }

    public void setServerTransport(TServerTransport serverTransport) {
        // Assignment is allowed only when no transport is set yet or after stop(); replacing the
        // transport of a running router throws instead.
        if (this.serverTransport != null && !stopped.get()) {
            throw new IllegalStateException("Cannot reset an active server transport for channel :" + channel + ". is secure? :" + secure);
        }
        this.serverTransport = serverTransport;
    }

    /**
     * Null input gives a null name. Non-CymeRen transports are named by class only, without
     * the prefix.
     */
    public static String buildMetricName(TTransport transport, String prefix) {
        if (transport == null) return null;
        if ( ! (transport instanceof CymeRenTransport)) {
            return transport.getClass().getSimpleName();
        }
        // Shorten the SID so that similar services share a metric name
        final CymeRenTransport wt = (CymeRenTransport) transport;
        // For CymeRen transports the name is prefix + shortened description SID + "_" + channel
        // name, so all connections of one service on one channel count under one key.
        String sid = wt.channelName;
        final String descriptionSid = wt.filter.sid;
        String sidPart2 = null;
        // Non-callback SIDs are kept whole. For callback SIDs, when a_2.D is true or the SID lacks
        // the "cb_" prefix, only the text after the last underscore is kept; e.g. callback SID
        // "x_y_abc" on channel "inet" with prefix "ROUTER_ACCEPT_" gives "ROUTER_ACCEPT_abc_inet".
        if (!CymeRenUtil.isCallbackUuid(descriptionSid)) {
            sidPart2 = descriptionSid;
        } else if (a_2.D(descriptionSid) || !descriptionSid.startsWith("cb_")) {
            int endIDIndex = descriptionSid.lastIndexOf("_");
            // An underscore only at index 0, or none at all (-1), leaves sidPart2 null, which
            // String.format writes as the text null in the name.
            if (endIDIndex > 0) {
                sidPart2 = descriptionSid.substring(endIDIndex + 1);
            }
        }
        return String.format("%s%s_%s", prefix, sidPart2, sid);
    }

    /**
     * Appended to the pool task name so a handler's thread can be matched to its connection in
     * logs; transports that are not CymeRen get "?".
     */
    public static String connectionIdSuffix(TTransport transport) {
        if (transport instanceof CymeRenTransport)
            return "_ConnId=" + ((CymeRenTransport) transport).connectionId;
        return "_ConnId=?";
    }

    /**
     * Blocks the calling thread for the router's whole life. Returns normally once stopped is
     * seen, and throws when listen() fails, when accept() fails with type 6, or when any other
     * exception escapes the loop.
     */
    public void serve() throws TTransportException {
        LogEvent counter = LogEvent.COUNTER;
        LogEvent record = LogEvent.RECORD;

        // A stopped router cannot be served again; the socket is closed before throwing so a
        // transport that was set is not left open.
        if (stopped.get() || serverTransport == null) {
            stopServerSocket();
            throw new IllegalStateException("Fail to serve the thread pool, stopped=" + stopped.get() + ", serverTransport=" + serverTransport);
        }

        try {
            WhisperLogger.info3(logTag,
                    "Starting to listen on :" + channel + ": isSecure :" + secure,
                    null);
            serverTransport.listen();
        } catch (TTransportException t) {
            // Closes the server socket that failed to listen and keeps the original error as the
            // cause.
            stopServerSocket();
            throw new TTransportException("Error occurred during listening", t);
        }

        // One log context, captured on the serving thread, is handed to every handler, so the
        // per-connection metrics of this router all land in it.
        LogContext timer = WhisperLogger.currentContext();
        try {
            while ( ! stopped.get()) {
                TTransport client = null;
                try {
                    client = serverTransport.accept();
                    WhisperLogger.info3(logTag,
                            "Accepted connection on :" + channel + ": isSecure :" + secure + ": client :"+client,
                            null);
                } catch (WptException wpte) {
                    // Each accept failure increments a counter keyed by error type and channel,
                    // e.g. type 699 on channel "inet" gives ROUTER_WPTE_ERROR_CODE_699_inet; the
                    // loop then continues, so one failed connection does not stop the server.
                    final String errCounterName = "ROUTER_WPTE_ERROR_CODE_" + wpte.type_ + "_" + channel;
                    WhisperLogger.logMetric(timer, errCounterName, counter, 1.0);
                    WhisperLogger.info3(logTag,
                            "Incoming connection exception. Code: " + wpte.type_ + " in " + channel + ": is secure? " + secure,
                            null);
                    // The client closed the connection right away; safe to ignore
                    if (wpte.type_ == 699) {
                        WhisperLogger.debug(logTag, "Remote side closed prematurely. Ignoring exception.", null);
                        continue;
                    }
                    WhisperLogger.warn(logTag, "Incoming connection failed: ", wpte);
                    continue;
                } catch (TTransportException te) {
                    // Transport errors other than type 6 are counted and skipped like the ones
                    // above; type 6 is rethrown, logged again by the outer catch, and ends
                    // serve().
                    WhisperLogger.logMetric(timer, "ROUTER_TTE_ERROR_CODE_" + te.type_ + "_" + channel, counter, 1.0);
                    WhisperLogger.info3(logTag, "Incoming connection failed during accept :" + te.type_, te);
                    if (te.type_ == 6) {
                        WhisperLogger.info3(logTag, "Server Socket exception. Exiting accept()", null);
                        throw te;
                    }
                    continue;
                }

                // stop() may have been called while accept() was blocked
                if (stopped.get()) {
                    // Don't forget to close when bailing out - or might leak resource
                    if (client.isOpen()) {
                        client.close();
                    }
                    // Returning here skips the loop check, but the finally below still records the
                    // metrics context.
                    return;
                }

                String executionTimerName = null;
                try {
                    // The setup timer started here is stopped by the handler once bridging
                    // succeeds, or removed on rejection or setup failure, so each start is matched
                    // by one stop or remove.
                    executionTimerName = buildMetricName(client, "SERVER_CONNECTION_SETUP_TIME_");
                    WhisperLogger.logMetric(timer, executionTimerName, LogEvent.START_TIMER, 0.0);
                    WhisperLogger.logMetric(timer, buildMetricName(client, "ROUTER_ACCEPT_"), counter, 1.0);
                    ConnectionHandler handler = new ConnectionHandler(client);
                    handler.timer = timer;
                    // The loop goes straight back to accept(); connection setup, including a
                    // service launch wait of up to defaultTimeout, runs on the pool thread.
                    ThreadUtils.postToThreadPool(logTag + connectionIdSuffix(client), handler);
                    continue;
                } catch (RejectedExecutionException rej) {

                    // On rejection no handler will run, so the timer started above is discarded
                    // here and the context recorded; the client then gets status 504 and is
                    // closed.
                    WhisperLogger.logMetric(timer, executionTimerName, LogEvent.REMOVE_TIMER, 0.0);
                    WhisperLogger.logMetric(timer, null, record, 0.0);

                    WhisperLogger.error(logTag, "Execution Rejected, this should not be possible if shutdowns are called correctly",
                            rej);

                    if (client instanceof CymeRenTransport) {
                        ((CymeRenTransport) client).statusCode = 504;
                    }

                    if (client.isOpen()) {
                        client.close();
                    }
                    continue;
                }
            }
        } catch (Exception e) {
            // Only logs; rethrowing keeps the original exception, and the finally still flushes
            // the metrics context.
            WhisperLogger.warn(logTag, "Exception while Serving...", e);
            throw e;
        } finally {
            try {
                // A failure while recording is logged, not thrown, so it cannot replace an
                // exception already leaving the try.
                WhisperLogger.logMetric(timer, null, record, 0.0);
            } catch (Exception metricsBug) {
                WhisperLogger.error(logTag, "Metrics bug", metricsBug);
            }
        }
    }

    /**
     * compareAndSet makes stop() idempotent: only the first call closes the server socket, and
     * later calls only log. serve() sees the flag at its next loop check or right after accept()
     * returns.
     */
    public void stop() {
        if (stopped.compareAndSet( false, true)) {
            WhisperLogger.debug(logTag, "stop(), secure=" + secure, null);
            stopServerSocket();
        } else {
            WhisperLogger.debug(logTag, "stop(), server socket already closed, secure=" + secure, null);
        }
    }

    /**
     * Closes without touching the stopped flag, so a caller that needs serve() to leave its loop
     * must use stop().
     */
    public final void stopServerSocket() {
        if (serverTransport != null) {
            WhisperLogger.debug(logTag, "Server socket stopping"
                    + " :" + channel + ": is secure? :" + secure, null);
            serverTransport.close();
        }
        else {
            WhisperLogger.debug(logTag, "Server socket null when stopping"
                    + " :" + channel + ": is secure? :" + secure, null);
        }
    }

    /**
     * One direction of a proxied connection: reads from inTransport and writes to outTransport on
     * its own executor thread. Two of these with the transports swapped form a two-way link.
     */
    public static class TransportBridge implements Runnable {

        public final String bridgeName;
        public final TTransport inTransport;
        public final TTransport outTransport;
        public final String metricName;
        public final LogContext timer;

        public TransportBridge(TTransport client, TTransport service, String bridgeDescription) {
            inTransport = client;
            outTransport = service;
            bridgeName = bridgeDescription;
            // Named after the reading side, so for the Service->External bridge the name comes
            // from the service transport and the two directions can report under different names.
            metricName = buildMetricName(client, "SERVER_METHOD_CALL_PROCESSING_TIME_");
            // Captured on the constructing thread, which is the connection handler's, not on the
            // executor thread that later runs the bridge.
            timer = WhisperLogger.currentContext(); // best effort metrics
        }

        @Override
        public void run() {
            LogEvent remove = LogEvent.REMOVE_TIMER;
            LogEvent record = LogEvent.RECORD;

            final String tag = "TThreadPoolServiceRouter.TransportBridge";
            WhisperLogger.debug(tag, "Starting bridge " + bridgeName
                            + ", in=" + inTransport + ", out_=" + outTransport,
                    null);
            // A null side ends the bridge without closing anything, because this return comes
            // before the try whose finally closes the transports.
            if (inTransport == null || outTransport == null) {
                return;
            }

            try{

                // Bytes are forwarded as they arrive, up to 4096 per read, with a flush after each
                // write so the peer does not wait for a full buffer; a read returning 0 or less
                // ends the loop normally.
                int chunk = 4096;
                byte[] array = new byte[chunk];
                int len = 0;
                while( (len = inTransport.read(array, 0, chunk)) > 0) {

                    // Each chunk is timed on its own, from before the write to after the flush, so
                    // the metric measures forwarding time per chunk, not the connection's
                    // lifetime.
                    WhisperLogger.logMetric(timer, metricName, LogEvent.START_TIMER, 0.0); // best effort

                    outTransport.write(array, 0, len);
                    outTransport.flush();

                    WhisperLogger.logMetric(timer, metricName, LogEvent.STOP_TIMER, 0.0);
                }
            } catch (TTransportException e) {

                // A chunk timer still running when the failure hit is discarded rather than
                // recorded.
                WhisperLogger.logMetric(timer, metricName, remove, 0.0);

                // EOF and NOT_OPEN are logged at debug as one side closing; any other transport
                // error is logged as an error.
                if (e.type_ == TTransportException.END_OF_FILE) {
                    WhisperLogger.debug(tag, this.bridgeName + " closed connection. EOF Reached. Message : " + e.getMessage(), null);
                } else if (e.type_ == TTransportException.NOT_OPEN) {
                    WhisperLogger.debug(tag, this.bridgeName + " closed connection. Socket Not Open. Message : " + e.getMessage(), null);
                } else {
                    WhisperLogger.error(tag,
                            "Transport error on " + this.bridgeName
                            ,
                            e);
                }
            } catch (Exception e) {

                WhisperLogger.logMetric(timer, metricName, remove, 0.0);

                WhisperLogger.error(tag,
                        "Error occurred during processing of message in " + this.bridgeName + " message:" + e.getMessage(),
                        e);
            } finally {
                // When exception occurs on one side of the bridge we close the transports and bridge stops
                outTransport.close();
                inTransport.close();
                // Recording after both closes flushes the per-chunk timings gathered in this
                // bridge's context.
                WhisperLogger.logMetric(timer, null, record, 0.0);
            }
        }
    }

    /**
     * Sets up one accepted connection on a pool thread: checks the requested service, finds or
     * starts its transport, and starts the bridges. It is an inner class, so it shares the
     * router's registry, executor, secure flag and log tag.
     */
    public class ConnectionHandler implements Runnable {

        /**
         * Set by serve() before the handler is posted; the setup timer started in serve() is
         * stopped or removed through this same context.
         */
        public LogContext timer = null;
        public final TTransport transport;

        public ConnectionHandler(TTransport client) {
            this.transport = client;
        }

        /**
         * Hook up the connections with bridges and open
         * @param clientTransport
         * @param serviceTransport
         * @param associate
         * @throws TException
         */
        public final void bridgeConnections(CymeRenTransport clientTransport, TTransport serviceTransport, TTransport associate) throws TException {
            // Copy the client's header values onto the service transport
            if (serviceTransport instanceof CymeRenTransport) {
                // Header values are copied only onto a secured service transport; for an unsecured
                // one nothing is copied and an error is logged, but the transport is still opened
                // and bridged below.
                CymeRenTransport serviceWSTransport = (CymeRenTransport) serviceTransport;
                if (serviceWSTransport.secured) {
                    serviceWSTransport.filter.sid = clientTransport.filter.sid;
                    serviceWSTransport.device.name = clientTransport.device.name;
                    serviceWSTransport.device.address = clientTransport.device.address;
                    serviceWSTransport.device.setProperties(clientTransport.device.properties);
                    serviceWSTransport.device.setExtras(clientTransport.device.extras);
                    serviceWSTransport.startTime = clientTransport.startTime;
                    serviceWSTransport.channelName = clientTransport.channelName;
                    serviceWSTransport.endpoint = clientTransport.endpoint;
                    serviceWSTransport.headerValue = clientTransport.headerValue;
                    // sessionInfo is reset to null rather than copied from the client.
                    serviceWSTransport.sessionInfo = null;
                    serviceWSTransport.connectionId = clientTransport.connectionId;
                    serviceWSTransport.protocolVersion = clientTransport.protocolVersion;
                    serviceWSTransport.routeKey = clientTransport.routeKey;
                    serviceWSTransport.routeId = clientTransport.routeId;
                    serviceWSTransport.callerId = clientTransport.callerId;
                    serviceWSTransport.callerName = clientTransport.callerName;
                    serviceWSTransport.retryCount = clientTransport.retryCount;
                    serviceWSTransport.deadline = clientTransport.deadline;
                    serviceWSTransport.authToken = clientTransport.authToken;
                    serviceWSTransport.connInfo = clientTransport.connInfo;
                    serviceWSTransport.appConnection = clientTransport.appConnection;
                    TTransport innerTransport = serviceWSTransport.innerTransport;
                    WhisperLogger.debug("TCymeRenTransport", "isAuthenticationFeatureTransport - transport:" + innerTransport,
                            null);
                    // The auth token is only generated when it was not set upfront
                    if (innerTransport instanceof Authorization && ((Authorization) innerTransport).isAuthorized()
                            && serviceWSTransport.authToken == null) {

                        try {
                            ServiceDescription desc = null;
                            try {

                                // The description lookup uses the copied SID and the local device;
                                // any failure here is only logged and leaves desc null, which
                                // skips token creation below.
                                final String sid = serviceWSTransport.filter.sid;
                                final Device localDevice = CymeRenUtil.getLocalDevice(false);
                                DescriptionFilter filter = new DescriptionFilter();
                                filter.sid = sid;
                                filter.device = localDevice;
                                desc = CymeRenUtil.findDescription(filter);
                            } catch (Exception e) {
                                WhisperLogger.warn("TCymeRenTransport", "quickDescriptionLookup failed.", e);
                            }

                            if (desc == null) {
                                WhisperLogger.error("TCymeRenTransport",
                                        "Skipping authToken. Failed to create Description during writeConnectionHeaders for service " +
                                                serviceWSTransport.filter.sid,
                                        null);
                            } else {
                                // A token is created only when a ChannelFactory component is
                                // registered; without one, authToken stays null and setup
                                // continues.
                                if (PlatformManager.getInstance().hasComponent(ChannelFactory.class)) {
                                    serviceWSTransport.authToken = PlatformManager.getInstance().getComponent(ChannelFactory.class).createChannel(serviceWSTransport.filter);
                                }
                                WhisperLogger.debug("TCymeRenTransport", "Set up internal route auth token",
                                        null);
                            }
                        } catch (TTransportException te) {
                            // Token failures are logged and swallowed, so a missing token does not
                            // stop the connection from being opened.
                            WhisperLogger.warn("TCymeRenTransport", "cannot generate auth token for internal route", te);
                        }
                    }
                }
                else{
                    WhisperLogger.error( "TCymeRenTransport", "Attempting to change header values incorrectly.", null );
                }
            }
            // open() comes after the header copy and before connInfo is read from the service
            // transport for app connections.
            serviceTransport.open();
            if (serviceTransport instanceof CymeRenTransport) {
                CymeRenTransport wst = (CymeRenTransport) serviceTransport;
                if (clientTransport.appConnection) {
                    String connInfo = wst.connInfo;
                    // For direct app connections the service's connInfo is passed back in the
                    // client's headers; the map is created only when absent, sized for this one
                    // entry.
                    if (clientTransport.headers == null) {
                        clientTransport.headers = new HashMap<>(1);
                    }
                    clientTransport.headers.put("x-amzn-app-conn-info", connInfo);
                }
            }

            // Open two bridges for a client
            //  Client --> Service
            //  Client <-- Service
            try {

                // The two bridges run on separate executor threads named by connection id; each
                // closes both transports when it ends, so a failure in either direction ends the
                // whole connection.
                executor.executeNamed("Ext-Svc:" + clientTransport.connectionId,
                        new TransportBridge(clientTransport, serviceTransport, "External->Service Connection Id: " + clientTransport.connectionId));

                executor.executeNamed("Svc-Ext:" + clientTransport.connectionId,
                        new TransportBridge(serviceTransport, clientTransport, "Service->External Connection Id: " + clientTransport.connectionId));

                // A third, one-way bridge is added only when both the associate and the client's
                // associated transport exist; the associate is opened here, not by the caller.
                if (associate != null && clientTransport.associatedTransport != null) {
                    associate.open();
                    executor.executeNamed( "Assoc-Svc:" + clientTransport.connectionId,
                            new TransportBridge(clientTransport.associatedTransport, associate,
                                    "External(Associated)->Service")
                    );
                }
            } catch (RejectedExecutionException rej) {
                // Rejection becomes WptException 1001, which run() maps to status 500.
                WhisperLogger.error( logTag, "Transport bridge thread pool full. Connection Id: " + clientTransport.connectionId + " Cannot execute connection :" + rej.getMessage(), null );
                throw new WptException(1001);
            }
        }

        /**
         * A callback must already have an internal transport; nothing is launched or awaited. When
         * none is found, the stale entry is removed from callbackServices and the device store
         * before the 404 error, so later lookups no longer find it.
         */
        public final TTransport lookupCallback(CymeRenTransport client, String sid, int flags) throws TTransportException {
            TTransport calleeTransport = serviceRegistry.getInternalTransport(sid);
            if (calleeTransport != null) {
                return calleeTransport;
            }
            serviceRegistry.callbackServices.remove(sid);
            serviceRegistry.deviceStore.removeServiceDescription(CymeRenUtil.getLocalUuid(), sid);
            client.statusCode = 404; // Service not found.
            throw new TTransportException("No running callback found for connection, sid=" + sid);
        }

        /**
         * For ordinary services, starts the service if needed and blocks up to defaultTimeout for
         * it to appear in callbackServices; system services and callback SIDs skip the launch and
         * get only the final transport lookup. Either way, a missing internal transport ends with
         * status 404.
         */
        public final TTransport ensureServiceRunning(CymeRenTransport client, String sid, int flags) throws TTransportException, InterruptedException {
            TTransport calleeTransport;
            final long patience = defaultTimeout;
            LogEvent recordTimer = LogEvent.RECORD;
            final Controller controller = serviceRegistry
                    .registeredServices
                    .get(sid);
            final boolean isSystemService = serviceRegistry.systemServices.containsKey(sid);

            if (controller == null) {
                if ( ! isSystemService && !CymeRenUtil.isCallbackUuid(sid)) {
                    WhisperLogger.error("RegistrarService", "Expected startAndWait to launch a service, service not found for: " + sid, null);
                }
            } else if ( ! isSystemService && !CymeRenUtil.isCallbackUuid(sid)) {
                boolean alreadyRunning;
                // Holding the controller's monitor is required for controller.wait below; wait
                // releases it while sleeping, so other threads asking for the same sid can enter
                // and join the wait.
                synchronized (controller) {
                    alreadyRunning = serviceRegistry.callbackServices.containsKey(sid);
                    if (alreadyRunning) {
                        WhisperLogger.debug("RegistrarService", sid + " is already running. Not starting it again.", null);
                    } else {
                        synchronized (serviceRegistry.discoverableServiceIds) {
                            // add returns true only for the first thread to claim the sid, so
                            // refreshStatus runs once per launch while later callers just wait.
                            if (serviceRegistry.discoverableServiceIds.add(sid)) {
                                controller.refreshStatus();
                            } else {
                                WhisperLogger.debug("RegistrarService", sid + " is already being started. Waiting for it to start.", null);
                            }
                        }

                        LogContext timer = WhisperLogger.currentContext();
                        try {
                            long remaining = patience;
                            long lastTime = System.currentTimeMillis();

                            // Wait until the service is running or the full timeout has passed.
                            WhisperLogger.logMetric(timer, "SERVICE_LAUNCH_TIME_" + sid, LogEvent.START_TIMER, 0.0);
                            // remaining drops by the measured time at each wakeup, e.g. patience
                            // 30000 and a wakeup after 12000 ms leave 18000 for the next wait. If
                            // the clock steps backwards, diff is negative, remaining can exceed
                            // patience, and the loop stops instead of extending the wait.
                            while (remaining > 0 && remaining <= patience && !serviceRegistry.callbackServices.containsKey(sid)) {
                                WhisperLogger.debug("RegistrarService", "Waiting on service " + sid + " to launch", null);
                                controller.wait(remaining);

                                long now = System.currentTimeMillis();
                                final long diff = now - lastTime;
                                remaining -= diff;
                                lastTime = now;
                                WhisperLogger.debug("RegistrarService", "diff=" + diff + ", remaining timeout=" + remaining, null);
                            }

                            // The result is decided by the registry, not by how the loop ended, so
                            // a service that registers just as time runs out still counts as
                            // launched.
                            if (serviceRegistry.callbackServices.containsKey(sid)) {
                                WhisperLogger.logMetric(timer, "SERVICE_LAUNCH_TIME_" + sid, LogEvent.STOP_TIMER, 0.0);
                                WhisperLogger.debug("RegistrarService", sid + " successfully launched, continuing", null);
                            } else {
                                WhisperLogger.logMetric(timer, "SERVICE_LAUNCH_TIME_" + sid, LogEvent.REMOVE_TIMER, 0.0);
                                WhisperLogger.logMetric(timer, "SERVICE_LAUNCH_TIMED_OUT_" + sid, LogEvent.COUNTER, 1.0);
                                WhisperLogger.error("RegistrarService", sid + " timed out trying to launch.", null);
                                throw new TTransportException(sid + " timed out trying to launch.");
                            }
                        }
                        finally {

                            WhisperLogger.logMetric(timer, null, recordTimer, 0.0);

                            // Remove the SID from the collection once complete.
                            synchronized(serviceRegistry.discoverableServiceIds) {
                                // Runs on success, timeout or interrupt, so the sid can be claimed
                                // and launched again by a later caller.
                                serviceRegistry.discoverableServiceIds.remove(sid);
                            }
                        }
                    }
                }

                if (!alreadyRunning) {
                    // done waiting
                    WhisperLogger.debug("RegistrarService", "Service " + sid + " has launched, continuing to process connection", null);
                }
            } else {
                WhisperLogger.error("RegistrarService", "Bad SID found attempting to start system service: " + sid, null);
            }

            calleeTransport = serviceRegistry.getInternalTransport(sid);
            if (calleeTransport == null) {
                WhisperLogger.warn(logTag, "Service is null: " + sid, null);
                client.statusCode = 404; // Service not found.
                throw new TTransportException("No running service found for connection, sid=" + sid);
            }
            return calleeTransport;
        }

        /**
         * Checks run in a fixed order and the first failure wins, each setting its own status: 505
         * for an unknown calling device on a symmetric-discovery service, 404 for a local-only
         * service or a secure-flag mismatch, 506 for a direct app connection the service does not
         * allow.
         */
        public final ServiceDescription validateService(String sid, CymeRenTransport client) throws TException {
            // Get the description of the service for the device calling this.
            final String deviceId = CymeRenUtil.getLocalUuid();

            ServiceDescription description = serviceRegistry.deviceStore.getServiceDescription(deviceId, sid);
            if (description == null){
                // A missing description becomes a placeholder named SERVICE_UNKNOWN, so the checks
                // below read default fields instead of null, and run() then uses this placeholder
                // too.
                description = new ServiceDescription();
                description.sid = "SERVICE_UNKNOWN";
            }
            // The caller is identified by the device name on the client transport, which must be
            // known to lookUpDevice when the symmetric check applies.
            String callerPackage = client.device.name;

            // Verify that it was okay for the client to call this service.
            boolean isSymmetric = a_2.l(description.flags, ProtocolLevel.SYMMETRIC_DISCOVERY);
            WhisperLogger.debug(logTag, "Service: " + description.sid + " requires symmetric discovery=" + isSymmetric, null);

            if (isSymmetric)
            {
                //Verify that the remote device is known
                if (CymeRenUtil.lookUpDevice(callerPackage) == null)
                {
                    client.statusCode = 505;
                    throw new TTransportException("Incoming connection is from unknown device=" + callerPackage);
                }
            }

            if (a_2.l(description.accessLevel, AppInfo.LOCAL_ONLY)) {
                client.statusCode = 404; // Service not found.
                throw new TTransportException("Local service " + sid + " can't be executed from remote device!");
            }

            // Only running services that respect the security flag are allowed.
            if (a_2.l(description.security, EncryptionType.EXTERNAL_ENCRYPTION) != secure) {
                // The flag test must equal secure, so a mismatch is refused in either direction.
                client.statusCode = 404; // Service not found.
                throw new TTransportException("This service requires a secure connection.");
            }

            if (client.appConnection && !a_2.l(description.flags, ProtocolLevel.DIRECT_APPLICATION)) {
                client.statusCode = 506;
                throw new TTransportException("Service does not allow direct application connection");
            }

            return description;
        }

        /**
         * Never throws: every setup failure is caught and logged, and both transports are closed,
         * with any status already set left on the client. On success the handler simply returns
         * and the bridges keep using the transports.
         */
        @Override
        public void run() {
            LogEvent remove = LogEvent.REMOVE_TIMER;
            LogEvent record = LogEvent.RECORD;
            LogEvent counter = LogEvent.COUNTER;

            final String executionTimerName = buildMetricName(transport, "SERVER_CONNECTION_SETUP_TIME_");

            TTransport calleeTransport = null;
            TTransport associateTransport = null;

            try {
                // Only CymeRen transports carry the SID, device and header fields used below;
                // anything else goes straight to the catch.
                if (!(transport instanceof CymeRenTransport)) {
                    throw new TTransportException("Wrong TTransport returned from server.  Does not implement TCymeRenTransport.");
                }

                // Cast the incoming connection to be a TCymeRenTransport
                CymeRenTransport client = (CymeRenTransport) transport;

                // The connecting device is passed to the registry before any validation, so this
                // happens even when the service check fails.
                serviceRegistry.processConnectedDevice(client.getRemoteDevice(), client.routeId);

                final String sid = client.filter.sid;
                int threads;
                // The thread count only feeds the log line below.
                synchronized (executor) {
                    threads = executor.activeCount.get();
                }
                WhisperLogger.info3(logTag, String.format("Forwarding connection to Service: %s from Device: %s Connection Id: %s Channel: %s Threads: %d",
                        sid,
                        client.device.name,
                        client.connectionId,
                        client.channelName,
                        threads),
                        null);

                // Validate service
                ServiceDescription description = validateService(sid, client);

                // A service gets at most two attempts and a callback one. Trace: retryCount goes 2
                // to 1 on the first pass; NOT_OPEN deregisters and falls through; the loop repeats
                // with 1 to 0; a second NOT_OPEN ends the loop with retryCount 0, which the check
                // after the loop turns into status 500.
                int retryCount = 2;
                // Set once a callback was looked up; callbacks are not retried
                boolean callbackInProgress = false;
                boolean connected = false;
                do {
                    retryCount--;
                    final int flags = description.flags;

                    // Callbacks are only looked up; ordinary services may be started and waited
                    // for.
                    if (CymeRenUtil.isCallbackDescription(description)) {
                        calleeTransport = lookupCallback(client, sid, flags);
                        callbackInProgress = true;
                    } else {
                        /* Start service if not running */
                        calleeTransport = ensureServiceRunning(client, sid, flags);
                        /* get associated transport if present */
                        if (client.associatedTransport != null) {
                            // The associate comes from the same getInternalTransport(sid) call as
                            // the service transport itself.
                            associateTransport = serviceRegistry.getInternalTransport(sid);
                        }
                    }

                    try {

                        bridgeConnections(client, calleeTransport, associateTransport);
                        // writeHeaders runs only after all bridges have started, so it is skipped
                        // when bridging fails.
                        client.writeHeaders();

                        WhisperLogger.logMetric(timer, executionTimerName, LogEvent.STOP_TIMER, 0.0); // best effort
                        connected = true;
                    } catch (WptException wpte) {

                        WhisperLogger.logMetric(timer, String.format("%s%s_%s", "ROUTER_WPTE_ERROR_CODE_", wpte.type_, channel),counter, 1.0);
                        WhisperLogger.logMetric(timer, executionTimerName, remove, 0.0);
                        // WptException 1002 maps to 503, and every other type, including 1001 from
                        // a full bridge pool, maps to 500; rethrowing ends the retries.
                        client.statusCode = wpte.type_ != 1002 ? 500 : 503;
                        throw wpte;
                    } catch (TTransportException te) {

                        WhisperLogger.logMetric(timer, executionTimerName, remove, 0.0);
                        final int errorCode = te.type_;
                        // NOT_OPEN removes the stale callback or device service entry and lets the
                        // loop try again; any other transport error sets 500 and skips the
                        // retries.
                        if (errorCode == TTransportException.NOT_OPEN) {
                            WhisperLogger.info3(logTag,"Unable to connect to service, deregistering: " + description,null);
                            if (CymeRenUtil.isCallbackDescription(description)) {
                                WhisperLogger.logMetric(timer, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", "CALLBACK_NOT_PRESENT", channel), counter, 1.0);
                                serviceRegistry.removeServiceCallback(description.sid);
                            }
                            else {
                                WhisperLogger.logMetric(timer, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", "SERVICE_NOT_PRESENT", channel), counter, 1.0);
                                serviceRegistry.deleteDeviceService(description);
                            }
                        } else {

                            WhisperLogger.logMetric(timer, String.format("%s%s_%s", "ROUTER_TTE_ERROR_CODE_", errorCode, channel), counter, 1.0);

                            client.statusCode = 500; // Server side error
                            throw te;
                        }
                    }
                } while (!connected && !callbackInProgress && retryCount > 0);

                // Reached with connected false only after a NOT_OPEN on the last permitted
                // attempt; callbackInProgress means the single callback attempt was used.
                if (!connected && (callbackInProgress || retryCount == 0)) {

                    client.statusCode = 500;
                    throw new TTransportException("Can't connect to the service after retry, sid=" + sid);
                }
                // Service can now take over control of the connection. We're out of here.
            } catch (Exception e) {

                WhisperLogger.info3(logTag,"Connection received but execution failed", e);

                // Close both sides on connection setup failure
                if (calleeTransport != null) {
                    // The callee is closed even when its bridges never started, and the client
                    // transport is closed after it.
                    calleeTransport.close();
                }

                if (transport != null) {
                    transport.close();
                }
            } finally {
                // Records the context shared with serve(), flushing the setup timer that was
                // stopped or removed above.
                WhisperLogger.logMetric(timer, null, record, 0.0);
            }
        }
    }

}
