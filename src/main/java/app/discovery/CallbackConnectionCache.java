package app.discovery;

import app.device.DeviceCallbackRegistry;
import app.discovery.rpc.DeviceCallback;
import app.discovery.rpc.DiscoveryService2.DiscoveryClient;
import app.discovery.rpc.DiscoveryService2.DiscoveryInterface;
import app.error.WptException;
import app.transport.connect.ConnectionManager;
import app.transport.connect.ConnectionManager.ClientMarker;
import app.transport.connect.ConnectionManager.ConnectionListener;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import common.text.CompareUtils;
import j.a.a.TException;
import j.a.a.TServiceClient;
import j.a.a.TServiceClientFactory;
import j.a.a.n.TTransportException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Serves up cached connections for callbacks so that repeat uses
 * of the same callback can reuse the same connection.
 */
public class CallbackConnectionCache {
  /**
   * Result to invoke a callback
   */
  public enum InvokeResult {
    SUCCESS,
    REJECTED_EXCEPTION,
    NO_CALLBACK_DATA,
  }

  /**
   * Map for storing callbacks based on application Types for every callback.
   */
  public final DeviceCallbackRegistry callbackRegistry;

  /**
   * Maps device callback data identifiers with connection handlers.
   */
  public final HashMap<String, ConnectionEntry> connections =
      new HashMap<String, ConnectionEntry>();
  /**
   * Read-write lock so that multiple reads can happen at once.
   */
  public final ReadWriteLock lock = new ReentrantReadWriteLock();

  /**
   * Constructor for the CallbackConnectionCache class.
   *
   * @param devSvcTypes List of callback types supported for callbacks.
   */
  public CallbackConnectionCache(Class<?>[] devSvcTypes) {
    this.callbackRegistry = new DeviceCallbackRegistry(devSvcTypes);
  }

  /**
   * Add a single callback entry into the cache.
   *
   * @param <T> Connection manager generics.
   * @param <N> Session type for callback.
   *
   * @param callback DeviceCallback to which connections need to be made
   * @param clientFactory the TServiceClientFactory that will be used to
   *                      generate the  client
   * @param appSvcType the local application service type supported
   *                   by the callback provided
   */
  public <N, T extends TServiceClient> void addConnection(DeviceCallback callback,
                                           TServiceClientFactory<T> clientFactory,
                                            Class<N> appSvcType) {
    // Only callbacks hosted on this device are cached; a remote or incomplete callback is rejected
    // before any lock is taken.
    if (!isLocalCallback(callback)) {
      throw new IllegalArgumentException("Invalid DeviceCallback -- callback" +
                                         " must be hosted on local device");
    }

    // check if callback already exists
    ConnectionEntry conn = getConnection(callback);
    // This check uses only the read lock, so another thread may add the same key before the write
    // lock is held; the containsKey check below catches that race.
    boolean connExists = (conn != null);

    if (!connExists) {
      // Copy the callback object into the map.
      DeviceCallback callbackCopy = new DeviceCallback(callback);
      // Obtain write lock and update the map.
      lock.writeLock().lock();
      try {
        // Check if there is already a callback in the map.
        if (connections.containsKey(keyOf(callbackCopy))) {
          WhisperLogger.warn("CallbackConnectionCache",
                             "Redundant call for addCallbackConnection " +
                             "for callback: " +
                             CymeRenUtil.describeCallback(callbackCopy),
                             null);
        } else {
          // Create a new Entry for this callback in the connections map.
          connections.put(keyOf(callbackCopy),
                          new ConnectionEntry<N, T>(callbackCopy, clientFactory));
          // Add a callback to the map of callbacks maintained for every
          // application type.
          callbackRegistry.addCallback(appSvcType, callbackCopy);
        }
      } finally {
        lock.writeLock().unlock();
      }
    }
  }

  /**
   * Method to check if the callback provided is local or not.
   *
   * @param callback Device callback provided to check for.
   * @return boolean indicator if provided callback is local or not.
   */
  public boolean isLocalCallback(DeviceCallback callback) {
    return (callback != null) &&
        (callback.device != null) &&
        (callback.service != null) &&
        !CompareUtils.isEmpty(callback.service.sid) &&
        CymeRenUtil.isLocalDevice(callback.device);
  }

  /**
   * Method to invoke a callback.
   *
   * @param <N> based on session type.
   * @param callback object to be executed.
   * @param handler to be used for the connections.
   * @return InvokeResult to define the status of invoke.
   */
  public <N, T extends TServiceClient> InvokeResult invokeCallback(DeviceCallback callback,
                                    ConnectionListener<N> handler) {
    InvokeResult invoked;

    // Throws IllegalArgumentException through keyOf when the callback has no service or sid,
    // rather than returning NO_CALLBACK_DATA.
    ConnectionEntry con = getConnection(callback);

    if (con == null) {
      WhisperLogger.info3("CallbackConnectionCache",
                          "No callback data found when trying to " +
                           "invoke callback: " +
                           CymeRenUtil.describeCallback(callback),
                           null);
      invoked = InvokeResult.NO_CALLBACK_DATA;
    } else {
      try {
        // Each entry has a single-thread executor, so invocations of one callback run one at a
        // time in submission order. A removed entry's executor is shut down, which makes execute
        // throw RejectedExecutionException.
        con.executor.execute(new InvokeTask(callback, handler, con));
        invoked = InvokeResult.SUCCESS;
      } catch(RejectedExecutionException rje) {
        WhisperLogger.info3("CallbackConnectionCache",
                            "couldn't invoke callback on executor. reason: " +
                            rje.getMessage(),
                            null);
        invoked = InvokeResult.REJECTED_EXCEPTION;
      }
    }
    return invoked;
  }

  /**
   * Method to return all the callbacks associated with
   * an application service type.
   *
   * @param appSvcType application service type for which
   *                   credential callback is requested.
   * @return List of DeviceCallback compatible with the application type.
   */
  public Set<DeviceCallback> getCallbacks(Class<?> appSvcType) {
    // Obtain a read lock while reading the callbacks for a type.
    lock.readLock().lock();
    try {
      // The returned set comes straight from the registry; it is not copied under the lock.
      return callbackRegistry.getCallbacks(appSvcType);
    } finally {
      // Release the read lock.
      lock.readLock().unlock();
    }
  }

  /**
   * Removes all cached connections.
   */

  public void removeAllConnections() {
    // Obtain a write lock as we are going to be operating on the entire cache.
    lock.writeLock().lock();
    try {
      // Copy the keys since removeConnection modifies the map.
      ArrayList<String> callbackKeys = new ArrayList<>(connections.keySet());
      for (String key: callbackKeys) {
        removeConnection(key);
      }
    } finally {
      // Release the write lock instance.
      lock.writeLock().unlock();
    }
}

  /**
   * Method to be called when everyone interested in your callback is no longer.
   *
   * @param callback device callback that needs to be removed.
   */
  public void removeCallback(DeviceCallback callback) {
    if (!isLocalCallback(callback)) {
      return;
    }
    // Removal is by service sid alone, so any cached entry with the same sid is dropped whatever
    // its device.
    removeConnection(keyOf(callback));
  }

  /**
   * Method to get the key for device callback.
   *
   * @param callback device callback that needs to be removed.
   * @return String that represents the device callback provided.
   */
  public static String keyOf(DeviceCallback callback) {
    if ((callback == null) ||
        (callback.service == null) ||
        CompareUtils.isEmpty(callback.service.sid)) {
      throw new IllegalArgumentException("Invalid DeviceCallback -- " +
                                         "must contain a callback service " +
                                         "with a valid service ID");
    }
    // The sid alone is the cache key; two callbacks with equal sids share one entry.
    return callback.service.sid;
  }

  /**
   * Task to invoke a service discovery callback.
   */
  public class DiscoveryTask implements Runnable {
    /** Device callback for the task to invoke. */
    public final DeviceCallback callback;
    /** Client marker handlers. */
    public final ClientMarker<DiscoveryInterface> handler;
    /** Connection details for the callback. */
    public final ConnectionEntry<DiscoveryInterface, DiscoveryClient> connection;

    /**
     * Method to create a new discovery client.
     *
     * @param manager that needs to be used to create client.
     *
     * @return Discovery interface for the newly created client, or null if it fails.
     */
    public final DiscoveryInterface createDiscoveryClient(
        ConnectionManager<DiscoveryInterface, DiscoveryClient> manager) {
      DiscoveryInterface client = null;
      ConnectionManager<DiscoveryInterface, DiscoveryClient> curManager = manager;
      // Locking the manager serializes connection attempts on it. After a failure curManager is
      // replaced, but the lock held is still the one on the original manager.
      synchronized (curManager) {
        int retry = 0;
        TException lastException = null;
        // At most 3 connect attempts, each with a 2000 timeout; every failure closes the manager
        // and builds a fresh one for the next try.
        while (retry < 3 && client == null) {
          try {
            WhisperLogger.debug("CallbackConnectionCache",
                "Create client for service discovery callback: " +
                    "Retry= " + retry, null);
            client = curManager.connect(2000);
          } catch (TException e) {
            lastException = e;
            logDiscoveryFailure(lastException, callback);
            retry++;
            curManager.close();

            // The replacement manager stays local to this method; connection.client is not
            // updated, so the next call starts from the original manager again.
            curManager = new ConnectionManager<DiscoveryInterface,
                                               DiscoveryClient>(
                callback, new DiscoveryClient.ClientFactory());

          }
        }
        // Failure handling runs only after all 3 attempts fail, and only with the last exception
        // seen.
        if (client == null) {
          // It means we have failed 3 attempts.
          handleDiscoveryFailure(lastException);
        }
      }

      return client;
    }

    /**
     * Method to invoke the discovery of a callback.
     *
     * @return Discovery client interface to use for the invoke.
     */
    public final DiscoveryInterface invokeDiscovery() {
      DiscoveryInterface client = null;
      // Holding the entry lock while checking active keeps removeConnection from marking it
      // inactive midway; an inactive entry yields null and no connect is tried.
      synchronized (connection) {
        if (connection.active) {
          client = createDiscoveryClient(connection.client);
        }
      }
      return client;
    }

    /**
     * Handle a discovery failure.
     *
     * @param exception that is thrown the failure.
     */
    public final void handleDiscoveryFailure(Exception exception) {
      if (exception instanceof WptException) {
        WptException wptException = (WptException) exception;
        // Drop the callback when the remote side reports error 1006.
        if (wptException.type_ == 1006) {
          // Codes 1006 here and 1 for transport errors below remove the whole cached connection,
          // so later invokes report NO_CALLBACK_DATA until it is added again.
          removeCallback(callback);
        }

        try {
          ((DiscoveryNotifier.CallbackMarker) handler).onFailure(wptException.type_);
        } catch (TException e2) {
          WhisperLogger.error("CallbackConnectionCache",
              "handler.connectFail() throw exception", e2);
        }
      } else if (exception instanceof TTransportException) {
        TTransportException te = (TTransportException) exception;
        // Drop the callback when the transport reports error 1.
        if (te.type_ == 1) {
          removeCallback(callback);
        }

        try {
          ((DiscoveryNotifier.CallbackMarker) handler).onFailure(te.type_);
        } catch (TException e2) {
          WhisperLogger.error("CallbackConnectionCache",
              "handler.connectFail() throw exception", e2);
        }
      }
    }

    /**
     * log a discovery failure.
     *
     * @param ex that is thrown the failure.
     * @param callback discovery callback instance
     */
    public final void logDiscoveryFailure(Exception ex, DeviceCallback callback) {
      if (ex instanceof WptException) {
        WptException wptException = (WptException) ex;
        WhisperLogger.error("CallbackConnectionCache",
            "Exception (WPTException), when attempting to connect to " +
                "callback:"
                + CymeRenUtil.describeCallback(callback)
                + ", reason=" + wptException.type_
                + ", message=" + ex.getMessage(), null);
      } else if (ex instanceof TTransportException) {
        TTransportException te = (TTransportException) ex;
        WhisperLogger.error("CallbackConnectionCache",
            "Exception (TTransportException), when attempting to connect " +
                "to callback:"
                + CymeRenUtil.describeCallback(callback)
                + ", reason=" + te.type_
                + ", message=" + ex.getMessage(), null);
      } else {
        WhisperLogger.error("CallbackConnectionCache",
            "Failed to connect to callback: " +
                CymeRenUtil.describeCallback(callback), ex);
      }
    }

    /**
     * Default constructor for the Task class.
     *
     * @param cb device callback for the task to invoke.
     * @param handler the client marker handler.
     * @param entry that represents the connection details for the callback.
     */
    public DiscoveryTask(DeviceCallback cb, ClientMarker<DiscoveryInterface> handler,
                  ConnectionEntry<DiscoveryInterface, DiscoveryClient> entry) {
      this.callback = cb;
      this.handler = handler;
      this.connection = entry;
    }

    @Override
    public void run() {
      DiscoveryInterface client = invokeDiscovery();
      if (client != null) {
        int retry = 0;
        Exception lastException = null;
        boolean result = false;
        // Retries the handler up to 3 times while invoke returns false or throws, reconnecting
        // after each exception; a false result alone is retried on the same client.
        while (retry < 3 && client != null && !result) {
          try {
            // Locking the client keeps this task's use of it from interleaving with another thread
            // holding the same client object.
            synchronized (client) {
              result = ((DiscoveryNotifier.CallbackMarker) handler).invoke(client);
              if (!result) {
                retry++;
              }
              WhisperLogger.debug("CallbackConnectionCache",
                  "Service discovery callback invokes successfully", null);
            }
          } catch (Exception ex) {
            lastException = ex;
            logDiscoveryFailure(lastException, callback);
            retry++;
            // Unlike createDiscoveryClient, this replacement is stored in the entry, so later
            // tasks reuse the new manager.
            connection.client.close();
            connection.client = new ConnectionManager<DiscoveryInterface,
                DiscoveryClient>(
                callback, new DiscoveryClient.ClientFactory());
            client = invokeDiscovery();
          }
        }

        // Called only when no invoke succeeded; with no exception recorded it does nothing because
        // neither instanceof check matches null.
        if (!result) {
          handleDiscoveryFailure(lastException);
        }
      }
    }
  }

  /**
   * Task to invoke a callback.
   *
   * @param <N> type of session being passed around.
   */
  public class InvokeTask<N, T extends TServiceClient> implements Runnable {
    /** Device callback for the task to invoke. */
    public final DeviceCallback callback;
    /** Client marker handlers. */
    public final ConnectionListener<N> handler;
    /** Connection details for the callback. */
    public final ConnectionEntry<N, T> connection;

    /**
     * Handle an invoke failure.
     *
     * @param exception that is thrown the failure.
     */
    public final void handleInvokeFailure(Exception exception) {
      if (exception instanceof WptException) {
        WptException wptException = (WptException) exception;
        // Drop the callback when the remote side reports error 1006.
        if (wptException.type_ == 1006) {
          removeCallback(callback);
        }
        try {
          handler.onFailure(wptException.type_);
        } catch (TException e2) {
          WhisperLogger.error("CallbackConnectionCache",
              "handler.connectFail() throw exception", e2);
        }
      } else if (exception instanceof TTransportException) {
        TTransportException te = (TTransportException) exception;
        // Drop the callback when the transport reports error 1.
        if (te.type_ == 1) {
          removeCallback(callback);
        }
        try {
          handler.onFailure(te.type_);
        } catch (TException e2) {
          WhisperLogger.error("CallbackConnectionCache",
              "handler.connectFail() throw exception", e2);
        }
      }
    }

    /**
     * log an invoke failure.
     *
     * @param ex that is thrown the failure.
     * @param callback discovery callback instance
     */
    public final void logInvokeFailure(Exception ex, DeviceCallback callback) {
      if (ex instanceof WptException) {
        WptException wptException = (WptException) ex;
        WhisperLogger.error("CallbackConnectionCache",
            "Exception (WPTException), when attempting to connect to callback:"
                + CymeRenUtil.describeCallback(callback)
                + ", reason=" + wptException.type_
                + ", message=" + ex.getMessage(), null);
      } else if (ex instanceof TTransportException) {
        TTransportException te = (TTransportException) ex;
        WhisperLogger.error("CallbackConnectionCache",
            "Exception (TTransportException), when attempting to connect to " +
                "callback:"
                + CymeRenUtil.describeCallback(callback)
                + ", reason=" + te.type_
                + ", message=" + ex.getMessage(), null);
      } else {
        WhisperLogger.error("CallbackConnectionCache",
            "Failed to connect to callback: " +
                CymeRenUtil.describeCallback(callback), ex);
      }
    }

    /**
     * Default constructor for the Task class.
     *
     * @param cb device callback for the task to invoke.
     * @param handler the client marker handler.
     * @param entry that represents the connection details for the callback.
     */
    public InvokeTask(DeviceCallback cb,
        ConnectionListener<N> handler, ConnectionEntry<N, T> entry) {
      this.callback = cb;
      this.handler = handler;
      this.connection = entry;
    }

    @Override
    public void run() {
      N serviceClient = null;
      TException connectFailure = null;
      // invoke the client if it's not yet been closed
      synchronized (connection) {
        // An entry removed from the cache is skipped, so no connect is tried on a manager that
        // removeConnection is closing.
        if (connection.active) {
          ConnectionManager<N, T> listener = connection.client;
          synchronized (listener) {
            try {
              // Connect is tried once with a 2000 timeout, with no retry, unlike the discovery
              // path.
              serviceClient = listener.connect(2000);
            } catch (TException e) {
              /* Log if we fail to connect to a callback. */
              logInvokeFailure(e, callback);
              connectFailure = e;
              // Failure handling runs after close and outside the entry lock, so it can take the
              // cache lock.
              listener.close();
            }
          }
        }
      }
      if (connectFailure != null) {
        handleInvokeFailure(connectFailure);
      }
      /* if we have a connection, then we invoke the callback providing the
       * connected service client that will be used to communicate by
       * the callback
       */
      try {
        // A null client means the entry was inactive or the connect failed; the handler is then
        // not called at all.
        if (null != serviceClient) {
          synchronized (serviceClient) {
            handler.accept(serviceClient);
          }
        }
      } catch (Exception e) {
        /* Log if we fail to connect to a callback. */
        logInvokeFailure(e, callback);
        handleInvokeFailure(e);
      }

    }
  }

  /**
   * Method to return a connection for the provided callback.
   *
   * @param callback for which the user wants to get the connection object.
   * @return the connection object for the resource.
   */
  public final ConnectionEntry getConnection(DeviceCallback callback) {
    lock.readLock().lock();
    try {
      // keyOf throws IllegalArgumentException for a null or sid-less callback, so this never
      // returns null for bad input; it throws instead.
      return connections.get(keyOf(callback));
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Removes the connection details for the callback.
   *
   * @param connKey the connection key that represents the unique entry of
   *                the connection in map.
   */
  public final void removeConnection(String connKey) {
    lock.writeLock().lock();
    ConnectionEntry conn = null;

    try {
      // Map and registry are updated under the write lock so readers never see one without the
      // other.
      conn = connections.remove(connKey);
      WhisperLogger.info3("CallbackConnectionCache",
                          ((conn == null)
                              ? "No callback entry found for: "
                              : "Removing callback connection for: ")
                          + connKey, null);

      // Remove all callbacks for specific application types.
      callbackRegistry.removeCallbacks(connKey);
    } finally {
      lock.writeLock().unlock();
    }

    // Closing and shutdown happen outside the cache lock; only the entry lock is taken, to order
    // the active flag with tasks that check it.
    if (conn != null) {
      synchronized(conn) {
        conn.active = false;
      }
      conn.client.close();
      // shutdown lets queued tasks run; they see active == false and skip connecting.
      conn.executor.shutdown();
    }
  }

  /**
   * This class encapsulates all the information to make callbacks into this
   * app so that we can do it efficiently and re-use connections.
   */
  public class ConnectionEntry<N, T extends TServiceClient> {

    /** A client for the callback for when data is received. */
    public ConnectionManager<N, T> client;

    /** The executor used to handle calls. */
    public final ExecutorService executor;

    /**
     * A flag that is set to false once the connection entry has been removed
     * from the cache.  Prevents other threads that have already obtained a
     * reference to the connection entry from using the now-shutdown executor.
     */
    public boolean active;

    public ConnectionEntry(DeviceCallback callback,
                    TServiceClientFactory<T> clientFactory) {
      client = new ConnectionManager<N, T>(callback, clientFactory);
      // One named thread per cached callback; the thread ends only when the entry is removed and
      // its executor shut down.
      executor = Executors.newSingleThreadExecutor(
          new ThreadUtils.NamedThreadFactory("CallbackConnectionCache_Data"));
      active = true;
    }
  }
}
