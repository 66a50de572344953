/*
 * Runnable that asks the registry's JmDNS instance for the info of one service, given its type,
 * name and subtype. Unlike the other tasks it returns silently when the manager is not running,
 * and it logs the request before issuing it.
 */
package app.discovery.jmdns;

import app.transport.connect.WhisperLogger;

public class ResolveServiceTask implements Runnable {
   public final String serviceType;
   public final String serviceName;
   public final String subtype;
   public final MdnsManager manager;

   public ResolveServiceTask(MdnsManager mgr, String type, String name,
         String subtype) {
      this.manager = mgr;
      this.serviceType = type;
      this.serviceName = name;
      this.subtype = subtype;
   }

   @Override
   public void run() {
      if (!manager.running) {
         return;
      }

      WhisperLogger.info3("JmdnsManager",
            String.format("Requesting to resolve service Service Type: %s Service Name: %s Subtype: %s",
                  serviceType, serviceName, subtype),
            null);
      manager.registry.discovery.requestServiceInfo(serviceType, serviceName, subtype);
   }
}
