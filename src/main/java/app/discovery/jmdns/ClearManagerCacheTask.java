/*
 * Runnable that calls the registry's clearCache while the manager is running; StopTask calls both
 * clearCache and clearAllCaches, so they are distinct operations. A stopped manager only gets a
 * logged error.
 */
package app.discovery.jmdns;

import app.transport.connect.WhisperLogger;

public class ClearManagerCacheTask implements Runnable {
   public final MdnsManager manager;

   public ClearManagerCacheTask (MdnsManager mgr) {
      this.manager = mgr;
   }

   @Override
   public void run() {
      if (!manager.running) {
         WhisperLogger.error("JmdnsManager",
               "Out of Order clearCacheForDiscoveryManager2 call. " +
               "This should not happen",
               null);
         return;
      }
      manager.registry.clearCache();
   }
}
