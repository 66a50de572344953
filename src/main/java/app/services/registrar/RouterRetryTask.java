/*
 * Keeps a thread pool router serving, with up to four attempts. Each attempt first checks, under
 * the platform lock, that the platform is still started. Every attempt after the first rebuilds
 * the server transport from the channel's factory, restarts the factory and refreshes local
 * services. It then clears the stopped flag and serves. When serve returns with stopped set, the
 * run ends; otherwise the router is stopped and the loop tries again.
 */
package app.services.registrar;

import app.discovery.ThreadPoolServiceRouter;
import app.cache.transport.ConnectableTransport;
import app.cache.transport.CymeRenServerTransport;
import app.transport.connect.WhisperLogger;
import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

public class RouterRetryTask implements Runnable {
  public final PlatformCoreManager platform;
  public final ThreadPoolServiceRouter request;

  public RouterRetryTask(
      PlatformCoreManager cx,
      ThreadPoolServiceRouter connection
      ) {
    platform = cx;
    request = connection;
  }

  @Override
  public void run() {
    // Retries 0 to 3 make four attempts; only the first uses the existing transport without
    // rebuilding it.
    for (int retry = 0; retry < 4; retry++) {
      PlatformCoreManager manager = this.platform;
      boolean started;
      synchronized (manager) {
        started = manager.started;
      }
      if (!started) {
        WhisperLogger.info("PlatformCoreManager",
            "Platform is not started, no need to serve thread pool router anymore", null);
        return;
      }
      if (retry != 0) {
        // Recreate the server transport before serving again.
        boolean targetsRouter;
        try {
          // Only a CymeRenServerTransport can be rebuilt; any other kind fails the attempt.
          if (request.serverTransport instanceof CymeRenServerTransport) {
            String channel = request.channel;
            ConnectableTransport factory = platform.channelFactories.get(channel);
            if (factory != null) {
              boolean secure = request.secure;
              TServerTransport serverTransport = platform.getServerTransport(factory, secure);
              if (serverTransport != null) {
                // The new transport is installed before factory.start, and both happen before
                // services are updated, so the router never serves on the old transport.
                request.setServerTransport(platform.createRouterTransport(serverTransport, channel, secure));
                factory.start();
                platform.getRegistrar().updateLocalServices(false);
                targetsRouter = true;
              } else {
                WhisperLogger.error("PlatformCoreManager",
                    "Fail to get a delegate server transport after retries. ", null);
                targetsRouter = false;
              }
            } else {
              WhisperLogger.error("PlatformCoreManager",
                  "Invalid external communication channel factory", null);
              targetsRouter = false;
            }
          } else {
            WhisperLogger.error("PlatformCoreManager",
                "The server transport is not a valid TCymeRenServerTransport", null);
            targetsRouter = false;
          }
        } catch (TException e) {
          WhisperLogger.error("PlatformCoreManager",
              "Could not re-create server transport:" + e.getMessage(), null);
          targetsRouter = false;
        }
        WhisperLogger.info("PlatformCoreManager",
            "Result of re-initializing router :" + targetsRouter + ", on channel :"
                + request.channel
                + ", isSecure :" + request.secure, null);
        if (!targetsRouter) {
          WhisperLogger.info("PlatformCoreManager",
              "Fail to recreate thread pool router, try again", null);
          // A failed rebuild uses up an attempt without serving; after the fourth failure, run
          // returns with no further log.
          continue;
        }
      }
      try {
        // Resets stopped from true to false, so a stop flag found after serve belongs to this
        // attempt.
        request.stopped.compareAndSet(true, false);
        WhisperLogger.info("PlatformCoreManager",
                "Started router on channel :" + request.channel
                        + ", isSecure :" + request.secure
                        + ". Attempting to serve"
                , null);
        request.serve();
      }
      catch (TTransportException e) {
        WhisperLogger.warn("PlatformCoreManager",
            "Thread pool serve failed, retry=" + retry
                + ", channel=" + request.channel
                + ", isSecure=" + request.secure,
            e);
      }
      // stopped set after serve means the router was stopped on purpose, which ends the task
      // instead of retrying.
      if (request.stopped.get()) {
        WhisperLogger.info("PlatformCoreManager",
            "Thread pool is stopped normally, don't need to retry anymore", null);
        return;
      }
      // Shuts the router down after an abnormal exit, before the next attempt rebuilds its
      // transport.
      request.stop();
    }
  }
}
