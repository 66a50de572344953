/*
 * Runnable that tears the mDNS stack down in reverse of StartTask. It forgets the last network
 * state and snapshot, unregisters the advertised services, closes JmDNS and releases the multicast
 * lock. It then frees the registry's references, clears its caches and marks the manager stopped.
 * Failures while unregistering or closing are logged and do not halt the teardown.
 */
package app.discovery.jmdns;

import base.util.CompareUtils;
import app.transport.connect.WhisperLogger;

import java.io.IOException;

public class StopTask implements Runnable {
   public final MdnsManager manager;

   public StopTask(MdnsManager mgr) {
      this.manager = mgr;
   }

   @Override
   public void run() {
      if (!manager.running) {
         WhisperLogger.info3("JmdnsManager",
                       "Ignoring stop, already stopped.",
                       null);
         return;
      }

      MdnsManager.ServiceRegistry registry = manager.registry;
      registry.lastNetworkState = null;
      registry.lastSnapshot = null;

      // Stop JmDNS listeners and service advertisement.
      try {
         // A separate try lets close still run when unregistering fails.
         registry.discovery.unregisterAllServices();
      } catch (Exception e) {
         WhisperLogger.error("JmdnsManager", "failed unregistering service", e);
      }
      try {
         WhisperLogger.info3("JmdnsManager", "Stopping JMDNS", null);
         registry.discovery.close();
      } catch (IOException e) {
         WhisperLogger.error("JmdnsManager", "Failed to stop JMDNS", e);
         WhisperLogger.logMetric(null, "JMDNS_STOP_FAILURE",
               WhisperLogger.Metrics.LogEvent.COUNTER, (double) 1);
      } finally {
         // release multicast resources
         registry.releaseMulticastLock();
      }

      CompareUtils.releaseResources(registry.config, registry.descriptorCache, registry.network);
      registry.clearAllCaches();
      // With discovery nulled, the next StartTask creates a fresh JmDNS instance, while
      // jmdnsHolder is kept for reuse.
      registry.discovery = null;
      registry.descriptorCache = null;
      registry.snapshotProvider = null;
      registry.network = null;
      registry.clearCache();

      manager.running = false;
   }
}
