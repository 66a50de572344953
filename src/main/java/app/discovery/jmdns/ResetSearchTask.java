/*
 * Runnable that re-adds the registry's service listener when the account hint saved in its last
 * network state differs from the given device's hint. A null last network state counts as a null
 * hint and the comparison is null-safe, so two null hints mean nothing changes. Like the other
 * tasks, it only logs an error when the manager is not running.
 */
package app.discovery.jmdns;

import base.util.CompareUtils;
import com.app.core.rpc.Device;
import app.transport.connect.WhisperLogger;
import app.common.util.CommonUtils;

public class ResetSearchTask implements Runnable {
   public final Device device;
   public final MdnsManager manager;

   public ResetSearchTask(MdnsManager mgr, Device device) {
      this.manager = mgr;
      this.device = device;
   }

   @Override
   public void run() {
      if (!manager.running) {
         WhisperLogger.error("JmdnsManager",
               "Out of Order resetSearch call. " +
               "This should not happen",
               null);
         return;
      }

      if (!CompareUtils.equalsNullSafe(manager.registry.lastNetworkState == null ? null
            : manager.registry.lastNetworkState.accountHint,
            device.accountHint)) {
         WhisperLogger.debug("JmdnsManager",
               CommonUtils.newBuilder("resetSearch(): account hint was=")
               .append(manager.registry.lastNetworkState == null ? null
                     : manager.registry.lastNetworkState.accountHint)
               .append(" now=")
               .append(device.accountHint)
               .append(" last search=")
               .append(manager.registry.activeServiceType)
               .toString(),
               null);

         // The debug line above records the old and new hints and the service type of the last
         // search before listening again.
         manager.registry.addServiceListener();
      }
   }
}
