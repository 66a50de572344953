/*
 * Runnable that brings the mDNS stack up. It wires the discovery host, its discovery store and the
 * device manager config into the registry, makes sure a multicast lock is held, creates a JmDNS
 * instance on the local IP address, starts listening and advertises the device manager
 * description. running becomes true only when all of this succeeds. An IOException releases the
 * lock, counts a start failure and leaves running false, so a later StartTask can try again. A
 * call while already running does nothing.
 */
package app.discovery.jmdns;

import android.content.Context;
import android.net.wifi.WifiManager;

import device.net.IpAddressUtil;
import app.discovery.DiscoveryManager2;
import app.discovery.Listener;
import com.app.core.jmdns.impl.JmDNSImpl;
import app.discovery.rpc.DeviceManager;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;

import java.io.IOException;
import java.net.InetAddress;

public class StartTask implements Runnable {
   public final Listener discoveryHost;
   public final DeviceManager config;
   public final MdnsManager manager;

   public StartTask(MdnsManager mgr, Listener discoveryHost,
         DeviceManager config) {
      this.manager = mgr;
      this.discoveryHost = discoveryHost;
      this.config = config;
   }

   @Override
   public void run() {
      if (manager.running) {
         WhisperLogger.info3("JmdnsManager",
                              "Ignoring start, already started.",
                              null);
         return;
      }

      manager.registry.descriptorCache = discoveryHost;
      // This cast requires the discovery host to be a DiscoveryManager2.
      manager.registry.snapshotProvider = ((DiscoveryManager2) discoveryHost).discoveryStore;
      manager.registry.network = config;

      // Begin JmDNS listeners and service advertisement.
      boolean succeeded = false;
      WhisperLogger.info3("JmdnsManager", "Starting JMDNS", null);
      // StopTask does not clear jmdnsHolder, so it is built only on the first start and reused on
      // every later one.
      if (manager.registry.jmdnsHolder == null) {
         // Fresh/first start
         WhisperLogger.info3("JmdnsManager",
               "Fresh start, creating JmdnsServiceListener", null);
         manager.registry.jmdnsHolder = new MdnsServiceListener(
               manager.registry.config,
               manager.registry.owner, manager.registry.descriptorCache);
      }
      try {
         // A new lock is taken only when there is none or the old one is no longer held, so
         // repeated starts do not stack acquisitions.
         if (manager.registry.multicastLock == null
               || !manager.registry.multicastLock.isHeld()) {
            WifiManager wm = (WifiManager) manager.registry.context
                  .getSystemService(Context.WIFI_SERVICE);
            manager.registry.multicastLock = wm.createMulticastLock("WP JMDNS Explorer");
            manager.registry.multicastLock.acquire();
            WhisperLogger.debug("JmdnsManager", "Multicast Lock acquired", null);
         }
         // An address that cannot be resolved throws UnknownHostException, an IOException, and so
         // takes the failure path below.
         InetAddress address = InetAddress.getByName(IpAddressUtil.getLocalIpAddress());
         manager.registry.discovery = new JmDNSImpl(address, /*hostname=*/null);

         // Listening starts before this device's own DeviceManager description is registered.
         manager.registry.addServiceListener();
         manager.registry.registerService(CymeRenUtil.createDeviceManagerDescription());
         succeeded = true;

      } catch (IOException e) {
         WhisperLogger.error("JmdnsManager", "Failed to initialize JMDNS", e);
         manager.registry.releaseMulticastLock();
         WhisperLogger.logMetric(null, "JMDNS_START_FAILURE",
               WhisperLogger.Metrics.LogEvent.COUNTER, (double) 1);
      }

      manager.running = succeeded;
   }
}
