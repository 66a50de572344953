/*
 * Runnable that starts listening for services by adding the registry's service listener; before
 * StartTask has set the manager running it only logs an error.
 */
package app.discovery.jmdns;

import app.transport.connect.WhisperLogger;

public class SearchTask implements Runnable {
   public final MdnsManager manager;

   public SearchTask(MdnsManager mgr) {
      this.manager = mgr;
   }

   @Override
   public void run() {
      // Start listening for services.
      if (!manager.running) {
         WhisperLogger.error("JmdnsManager",
               "Out of Order search call. This should not happen",
               null);
         return;
      }
      manager.registry.addServiceListener();
   }
}
