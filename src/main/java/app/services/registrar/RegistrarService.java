/*
 * Base class for a system service that publishes itself through the core registrar. The
 * constructor stores the subclass's description in config. prepare adds that description to the
 * service cache, notifies the update listener, records it in localServices by sid and announces it
 * to the given services. checkAccess grants full access only to the "cache" channel.
 */
package app.services.registrar;

import app.sdk.core.discovery.ReAnnounceTask;
import app.sdk.core.discovery.Registrar;
import app.sdk.core.discovery.ServiceCache;
import app.device.CallbackAwareDevice;
import app.sdk.core.host.ServiceHandler.AccessResult;
import app.discovery.rpc.DeviceManager;
import app.discovery.rpc.ServiceDescription;
import app.cache.transport.TransportChannelFactory;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import org.apache.thrift.TException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class RegistrarService extends CallbackAwareDevice {
  /**
   * 10 seconds in milliseconds, which is 10000; it is the value getPriority returns.
   */
  public static final int TIMEOUT_MS = (int)TimeUnit.SECONDS.toMillis(10L);

  @Override
  public void prepare(DeviceManager network , List<String> servicesToAdd) throws TException {
    PlatformCoreManager core;
    synchronized (PlatformCoreManager.class) {
      core = PlatformCoreManager.getInstance();
    }

    Registrar registrar = core.getRegistrar();
    ServiceDescription description = config;
    ServiceCache serviceCache = registrar.serviceCache;
    boolean added;
    synchronized (serviceCache) {
      ArrayList<ServiceDescription> descriptions = new ArrayList<>();
      descriptions.add(description);
      // addServices runs under the cache's lock, and a true result triggers a re-announce on a
      // worker thread; the log marks that path as unexpected.
      added = serviceCache.addServices(descriptions);
    }
    if (added) {
      WhisperLogger.error("RegistrarService", "The code should never reach here, please file a bug", null);
      ThreadUtils.runInWorker("RegistrarService_reAnnounce", new ReAnnounceTask(registrar, false));
    }
    registrar.updateNotifier.onServiceAdded(description, CymeRenUtil.getLocalDevice(false));
    // Keyed by sid, so preparing the same service again replaces the earlier entry.
    registrar.localServices.put(description.sid, description);
    registrar.announceService(servicesToAdd, description, PlatformCoreManager.getInstance().getExplorers());
  }

  public RegistrarService() {
    super(null);
    // createService runs during construction, before the subclass's own field initializers, so an
    // implementation cannot rely on its instance fields.
    config = createService();
  }

  @Override
  public AccessResult checkAccess(TransportChannelFactory channel) {
    // A channel named "cache" gets ALLOW; every other channel falls back to DEFAULT.
    if (channel.getName().equals("cache")) {
      return AccessResult.ALLOW;
    }
    return AccessResult.DEFAULT;
  }

  @Override
  public int getPriority() {
    return TIMEOUT_MS;
  }

  public abstract ServiceDescription createService();
}
