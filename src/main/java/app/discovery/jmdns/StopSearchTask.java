/*
 * Runnable that stops listening for services and then informs the registrar. The search tracker
 * stops tracking this transport's config name, and the registered DiscoveryService callbacks are
 * invoked with a DiscoverableStatusCallback for that config. It needs a running manager and a
 * descriptor cache that is a DiscoveryManager2, which StartTask assigns.
 */
package app.discovery.jmdns;

import app.discovery.DiscoverableStatusCallback;
import app.discovery.DiscoveryManager2;
import com.app.core.discovery.RegistrarService;
import app.discovery.rpc.DiscoveryService;
import app.transport.connect.WhisperLogger;

public class StopSearchTask implements Runnable {
   public final MdnsManager manager;

   public StopSearchTask(MdnsManager mgr) {
      this.manager = mgr;
   }

   @Override
   public void run() {
      if (!manager.running) {
         WhisperLogger.error("JmdnsManager",
               "Out of Order stopSearch call. This should not happen",
               null);
         return;
      }
      manager.registry.removeServiceListener();

      // Notify the registrar's discovery callbacks for this transport.
      RegistrarService context =
            ((DiscoveryManager2) manager.registry.descriptorCache).registrar;
      context.searchTracker.stopTracking(manager.registry.config.getName());
      context.invokeCallbacks(DiscoveryService.class,
            new DiscoverableStatusCallback(context, manager.registry.config));
   }
}
