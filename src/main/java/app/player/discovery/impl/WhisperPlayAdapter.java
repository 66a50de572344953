package app.player.discovery.impl;

import android.os.Build;
import android.util.Log;

import app.device.HandleBearingDevice;
import app.device.LocalService;
import app.device.WhisperPlayServer;
import app.device.platform.PlatformListener;
import app.discovery.rpc.Attributes;
import app.discovery.rpc.DescriptionFilter;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceCallback;
import app.discovery.rpc.DeviceInfo;
import app.discovery.rpc.DeviceManager;
import app.discovery.rpc.DiscoveryServiceClient;
import app.discovery.rpc.Route;
import app.player.discovery.PlayerDiscovery;
import app.transport.connect.ConnectionManager;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import j.a.a.g_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static holder that links the CymeRen platform to player discovery; all state is class-wide,
 * so one adapter serves the whole process.
 */
public class WhisperPlayAdapter {

  private static final String TAG = "WPControllerAdapter";

  /**
   * Shared static map with no locking of its own; callers on different threads must coordinate
   * access.
   */
  public static Map<String, PlayerDeviceImpl> devices = new HashMap<>();
  public static WhisperPlayServer callbackHandler;
  public static String appId;
  public static String serviceName;
  public static PlayerDiscovery.DiscoveryListener discoveryListener;
  public static DescriptionFilter searchTarget;

  // -- lock and flag to control wait-on-readiness in getHandler()
  public static Object handlerLock = new Object();
  /**
   * Guards whisperPlayAvailable; getHandler() waits on it and onConnected() notifies it.
   */
  public static Object availableLock = new Object();
  /**
   * Set once to true after the callback server starts, or after its setup fails, and never reset
   * in this class, so later getHandler() calls stop blocking.
   */
  public static volatile boolean whisperPlayAvailable = false;

  public static final PlatformListener connectionListener = new PlatformListener() {

    @Override
    public void onFailed(int reason) {

      // The listener may not be set yet; a failure before registration is dropped silently.
      if (discoveryListener != null) {
        try {
          discoveryListener.discoveryFailure();
        } catch (final Exception e) {
          Log.e(TAG, "Exception in client discovery failure callback", e);
        }
      }
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onStateChanged(int newState) {
    }

    @Override
    public void onConnected() {
      // Setup runs on a pool thread because it makes blocking registrar calls and must not hold up
      // the platform callback thread.
      ThreadUtils.postToThreadPool("TagUnset", new Runnable() {

        @Override
        public void run() {
          try {

            String METHOD = "CymeRenPlatform connected";

            // -- create a processor to receive incoming server calls
            Log.i(TAG, METHOD);
            // Both services must be registered here, because initRegistrarListener() and
            // getHandler() look them up by class.
            callbackHandler = CymeRenUtil.createServerProcessor(
                  new LocalService[]{new RegistrarListener(appId), new ProcessorHandle()},
              12);

            // start the callbackHandler
            Log.i(TAG, METHOD + " - start callback handler");
            // The server starts before the registrar is contacted so that incoming device
            // callbacks have a processor ready to receive them.
            callbackHandler.start();

            // start registrarListener
            Log.i(TAG, METHOD + " - init registrarListener");
            // Runs before the flag flips, so getHandler() callers are released only after the
            // initial player list has been sent.
            initRegistrarListener();

            // -- flip flag and unblock all waiting threads
            synchronized(availableLock) {
              Log.i(TAG, METHOD + " - synchronized enter");
              whisperPlayAvailable = true;
              // Wakes every thread blocked in getHandler(); a plain notify would leave the others
              // waiting.
              availableLock.notifyAll();
              Log.i(TAG, METHOD + " - synchronized exit");
            }

          } catch (Exception e) {
            // If any step above throws, the waiting getHandler() callers are released with no
            // handler, so they return null.
            Log.e(TAG, "Exception: ", e);
            callbackHandler = null;
            synchronized(availableLock) {
              whisperPlayAvailable = true;
              availableLock.notifyAll();
            }
          }
        }
      });
    }
  };

  /**
   * Connects to the local registrar, disables every service except "tcomm", and reports the
   * players that match searchTarget. The connection is closed on every path, including errors.
   */
  public static void initRegistrarListener() {

    DeviceManager client = null;
    ConnectionManager<DeviceManager, DiscoveryServiceClient> cm = null;

    try {

      // -- connect to the local registrar
      cm = CymeRenUtil.createRegistrarConnection();
      client = cm.connect();

      // -- synchronously initialize devices
      if(callbackHandler != null) {

        // -- lock on the handler here
        synchronized(handlerLock) {

          HandleBearingDevice deviceListener =
              (HandleBearingDevice) callbackHandler.getService(RegistrarListener.class);
          // The old listener is removed first so that a repeated call does not leave duplicate
          // registrations.
          client.unregisterListener(deviceListener.getHandle());
          client.addUserListener(deviceListener.getHandle());

          Log.i(TAG, "initRegistrarListener - searchAll");
          List<String> ids = client.getDeviceIds();
          if (ids != null) {
            // Drops "tcomm" so that the disable call below leaves that one entry enabled; a null
            // id list becomes empty.
            ids.remove("tcomm");
          } else {
            ids = new ArrayList<>();
          }

          // -- disable all non-tcomm devices
          client.setServiceEnabled(null, ids, false);

          // -- get current players and send callback
          List<Device> players = filterDevices(client, searchTarget);
          for ( Device thisOne : players) {
            try {
              // discoveryListener is not null-checked here, unlike in onFailed; a null listener
              // throws per device, and the catch logs it.
              discoveryListener.playerDiscovered(new PlayerDeviceImpl(thisOne));
            } catch (Exception e) {
              Log.e(TAG, "Exception in client discovery callback", e);
            }
          }

          Log.i(TAG,
              "Number of initial devices supporting:" + players.size());
        }

      } else {
        Log.e(TAG, "initRegistrar - CallbackHandler was null");
      }

    } catch (g_2 e) {
      Log.e(TAG, "TException connecting to registrar", e);
    } finally {
      if (cm != null) {
        cm.close();
      }
    }
  }

  /**
   * Blocks the calling thread until WhisperPlay initialization has completed.
   *
   * @return
   *     Returns the {@link DeviceCallback} handle to the local callback handler
   *     when ready, or null if the callback handler is missing.
   */
  public static final DeviceCallback getHandler() {

    // -- block until available
    synchronized(availableLock) {
      // The loop guards against spurious wakeups. An interrupt is logged and the wait resumes, so
      // this call cannot be cancelled by interruption.
      while (!whisperPlayAvailable) {
        try {
          Log.d(TAG, "getHandler - wait for WhisperPlayAvailable");
          availableLock.wait();
        } catch (InterruptedException e) {
          Log.e(TAG, "InterruptedException msg=" + e);
        }
      }
    }

    DeviceCallback returnVal = null;
    if (callbackHandler != null) {

      HandleBearingDevice localCallback =
          (HandleBearingDevice) callbackHandler.getService(ProcessorHandle.class);
      // Adds manufacturer, model and an SDK version attribute to the returned handle's device
      // info, creating missing info and attribute maps along the way. Existing attribute entries
      // are kept.
      returnVal = localCallback.getHandle();

      // -- fill in the local device info
      Device wp = returnVal.device;
      if (wp.info == null) {
        wp.info = new DeviceInfo();
      }

      DeviceInfo info = wp.info;
      info.manufacturer = Build.MANUFACTURER;
      info.model = Build.MODEL;

      Attributes attrs = new Attributes();
      Map<String, String> map = new HashMap<>();
      if (info.attributes != null) {
        attrs = info.attributes;
        map = info.attributes.map;
        if (map == null) {
          map = new HashMap<>();
        }
      }
      map.put("FlingSDKVersion", "1.4.0");

      attrs.map = map;
      info.attributes = attrs;

    } else {
      Log.e(TAG, "getHandler - mCallbackHandler was null");
    }

    return returnVal;
  }

  /**
   * Keeps only devices that have at least one non-cloud route. A null or empty route map counts as
   * cloud-only, and so does a map whose only key is "cloud", so those devices are dropped. A
   * device with {"cloud","inet"} routes is kept.
   */
  public static List<Device> filterDevices(DeviceManager client,
      DescriptionFilter filter) throws g_2 {
    List<Device> sdDevices = client.getDevicesByFilter(filter);
    List<Device> deviceList = new ArrayList<Device>();
    for (Device dev : sdDevices) {
      // -- skip devices without routes or reachable only via cloud
      boolean cloudOnly = false;

      Map<String, Route> routes = dev.routes;
      if (routes != null) {
        Log.d(TAG, "device=" + dev.uuid + " routes=" + routes.keySet().toString());
        if (routes.size() > 0) {
          if (routes.containsKey("cloud") && (routes.size() == 1)) {
            cloudOnly = true;
          }
        } else {
          cloudOnly = true;
        }
      } else {
        cloudOnly = true;
      }

      if (!cloudOnly) {
        deviceList.add(dev);
      }
    }

    return deviceList;
  }
}
