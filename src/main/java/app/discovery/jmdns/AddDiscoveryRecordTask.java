/*
 * Runnable that registers one service description through the manager's registry. It only does
 * this once the manager is running; before StartTask has succeeded it logs an out-of-order error
 * and returns without touching the registry.
 */
package app.discovery.jmdns;

import app.discovery.rpc.ServiceDescription;
import app.transport.connect.WhisperLogger;

public class AddDiscoveryRecordTask implements Runnable {
   public final ServiceDescription description;
   public final MdnsManager manager;

   public AddDiscoveryRecordTask(MdnsManager mgr, ServiceDescription description) {
      this.manager = mgr;
      this.description = description;
   }

   @Override
   public void run() {
      if (!manager.running) {
         WhisperLogger.error("JmdnsManager",
               "Out of Order addDiscoveryRecord call. " +
               "This should not happen",
               null);
         return;
      }
      manager.registry.registerService(description);
   }

}
