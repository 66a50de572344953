/*
 * Runnable that empties the registry's caches through clearAllCaches while the manager is running;
 * if StartTask has not yet succeeded it only logs an out-of-order error and returns.
 */
package app.discovery.jmdns;

import app.transport.connect.WhisperLogger;

public class ClearDiscoveredCacheTask implements Runnable {
   public final MdnsManager manager;

   public ClearDiscoveredCacheTask (MdnsManager mgr) {
      this.manager = mgr;
   }

   @Override
   public void run() {
      if (!manager.running) {
         WhisperLogger.error("JmdnsManager",
               "Out of Order clearDiscoveredCache call. " +
               "This should not happen",
               null);
         return;
      }
      manager.registry.clearAllCaches();
   }
}
