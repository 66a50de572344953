/*
 * Runs the lifecycle of one Android platform built by the factory. start3 opens the auth store if
 * needed and recreates a background handler thread with network and time-change receivers. It then
 * registers the services parsed from the app's XML with the registrar and reopens the local
 * database on the main thread. stop closes the auth store, unregisters both receivers, quits the
 * thread and closes the database on the main thread. The thread, handler and receivers are shared
 * fields that start3 tears down before it creates them again. addChannelRoutes copies the settings
 * of available external channels onto the local device as routes.
 */
package app.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import app.cache.transport.ConnectableTransport;
import app.common.util.CommonUtils;
import app.discovery.Controller;
import app.discovery.ConfiguredController;
import app.discovery.RegistrarService;
import app.discovery.ServiceUpdateTask;
import app.discovery.rpc.AppInfo;
import app.discovery.rpc.Device;
import app.discovery.rpc.Route;
import app.discovery.rpc.ServiceDescription;
import app.obnevan.AndroidObneVan;
import app.mdns.receiver.TimeChangeReceiver;
import app.network.listeners.ConnectivityListener;
import app.network.receiver.NetworkStateChangeListener;
import app.platform.device.DeviceComponents;
import app.platform.device.Filter;
import app.services.registrar.PlatformCoreManager;
import app.services.registrar.ServiceProvider;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import cymeren.config.AuthDataStore;
import cymeren.config.CymerenConfigParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import j.a.a.n.f_2;

public class AndroidPlatform implements Platform2<PlatformConfig>, ConnectivityListener {
    /**
     * Used both as the log tag and as the name of the handler thread.
     */
    private static final String GENERIC_ANDROID_PLATFORM_NO_WHISPERPLAY_XML = "GenericAndroidPlatform";
    /**
     * START and STOP name the main-thread tasks that open and close the database.
     */
    private static final String GENERIC_ANDROID_PLATFORM_START="GenericAndroidPlatform_hashStart";
    private static final String GENERIC_ANDROID_PLATFORM_STOP ="GenericAndroidPlatform_hashStop";
    public Context context;
    /**
     * Modules keyed by class, filled by AndroidPlatformFactory.createInstance. start3 and stop
     * cast the config of the ServiceProvider entry to AuthDataStore, so that entry must be present
     * and must hold one.
     */
    public Map<Class<? extends PlatformModule>, PlatformModule> services;
    public AndroidObneVan obneVan;
    /**
     * start3 reads its services and pendingRecords without a null check, so it must be set before
     * start3 runs.
     */
    public CymerenConfigParser serviceRegistry = null;
    /**
     * addChannelRoutes adds routes to it, so it must be set before that call.
     */
    public Device localDevice;
    public HandlerThread handlerThread;
    /**
     * Bound to the looper of handlerThread, so receiver callbacks run on that thread and not on
     * the main thread.
     */
    public Handler handler;
    public DeviceComponents registrar;

    /**
     * Network state change listener.
     * */
    public NetworkStateChangeListener networkListener;

    public TimeChangeReceiver timeChangeListener;

    /**
     * Returns true only when unregisterReceiver returns normally. A null argument, or any
     * exception such as the one Android throws for a receiver that was never registered, is only
     * logged and gives false.
     */
    public final boolean unregister(Context context, BroadcastReceiver br) {
        if (context == null || br == null) {
            WhisperLogger.debug(GENERIC_ANDROID_PLATFORM_NO_WHISPERPLAY_XML,
                    "Fail to deregister receiver due to invalid input, context=" + context + ", receiver=" + br, null);
            return false;
        }

        boolean rc = true;
        try {
            context.unregisterReceiver(br);
        } catch (Exception ex) {
            rc = false;
            WhisperLogger.warn(GENERIC_ANDROID_PLATFORM_NO_WHISPERPLAY_XML, "Could not deregister receiver", ex);
        }

        return rc;
    }

    /**
     * Throws RuntimeException if either receiver fails to register; the registrar and database
     * steps then do not run.
     */
    public void start3() {
        WhisperLogger.debug(GENERIC_ANDROID_PLATFORM_NO_WHISPERPLAY_XML, "Starting.", null);
        ServiceProvider provider = (ServiceProvider) this.services.get(ServiceProvider.class);
        boolean opened;
        // opened is a static flag on AuthDataStore. It is read under the config's monitor, the
        // same monitor stop holds while it clears the flag.
        synchronized ((AuthDataStore) provider.getConfig()) {
            opened = AuthDataStore.opened;
        }
        if (!opened) {
            ((AuthDataStore) provider.getConfig()).open();
        }

        if (this.context != null) {
            // A thread left by an earlier start3 without stop is torn down first. Both receivers
            // are unregistered before the looper their callbacks run on is quit, and the fields
            // are cleared so that fresh receivers are registered below.
            if(this.handlerThread!=null){
                if (this.networkListener != null) {
                    unregister(this.context, this.networkListener);
                    this.networkListener = null;
                }
                if (this.timeChangeListener != null) {
                    unregister(this.context, this.timeChangeListener);
                    this.timeChangeListener = null;
                }
                this.handlerThread.quit();
                this.handlerThread.interrupt();
                this.handlerThread=null;
            }
            this.handlerThread = new HandlerThread(GENERIC_ANDROID_PLATFORM_NO_WHISPERPLAY_XML);
            this.handlerThread.start();
            this.handlerThread = this.handlerThread;
            this.handler=new Handler(this.handlerThread.getLooper());
            this.handler=this.handler;

            WhisperLogger.debug(GENERIC_ANDROID_PLATFORM_NO_WHISPERPLAY_XML,
                    CommonUtils.newBuilder("Seting up network state change listener, listner=").append(this.networkListener).toString(),null);
            // The listener is created only when none is registered; an earlier one was released with its handler thread.
            if (this.networkListener == null) {
                this.networkListener = new NetworkStateListener(this.context, this.handler, this);
                try {
                    WhisperLogger.info3(GENERIC_ANDROID_PLATFORM_NO_WHISPERPLAY_XML,
                            "Registering network state change listener, listener=" + this.networkListener, null);

                    Context context2 = this.context;
                    BroadcastReceiver broadcastReceiver = this.networkListener;
                    IntentFilter intentFilter = new IntentFilter();
                    // Both actions go to the same receiver. The null permission argument asks no
                    // permission of the sender, and the handler argument makes onReceive run on
                    // handlerThread.
                    intentFilter.addAction("com.amazon.whisperplay.intent.mobile");
                    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                    context2.registerReceiver(broadcastReceiver, intentFilter, null, this.handler);
                }catch(Exception ex) {
                    //Incase of any exception in registerReceiver set networkListener to null
                    this.networkListener = null;
                    // Because the field is cleared, a later start3 tries to register again. The
                    // exception leaves start3 before the time receiver, registrar and database
                    // steps.
                    throw new RuntimeException("Starting NetworkStateChangeListener failed", ex);
                }
            }

            Handler handler=this.handler;
            if (this.timeChangeListener == null) {
                this.timeChangeListener = new TimeChangeReceiver();
                try {
                    Context context2 = this.context;
                    BroadcastReceiver broadcastReceiver = this.timeChangeListener;
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
                    intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                    context2.registerReceiver(broadcastReceiver, intentFilter, null, handler);
                } catch (Exception e2) {
                    this.timeChangeListener = null;
                    // The network receiver registered above stays registered until stop or the
                    // next start3 unregisters it.
                    throw new RuntimeException("Starting timeChangeListener failed");
                }
            }
        }
        // The requireNonNull below throws before any service is touched if no registrar exists.
        RegistrarService registrarService = PlatformCoreManager.getInstance2().getRegistrar();
        CymerenConfigParser serviceRegistry = this.serviceRegistry;
        List<ConfiguredController> list = serviceRegistry.services;
        List<Controller> pendingRecords = serviceRegistry.pendingRecords;
        Objects.requireNonNull(registrarService);
        // Null entries are skipped. Records are keyed by their getStatus value, so a later record
        // with the same value replaces an earlier one.
        for (Controller controller : pendingRecords) {
            if (controller != null) {
                String status = controller.getStatus();
                registrarService.servicesByName.put(status, controller);
            }
        }
        ArrayList arrayList = new ArrayList();
        for (ConfiguredController configuredController : list) {
            ServiceDescription config = configuredController.getConfig();
            String sid = config.sid;
            String str = configuredController.getConfig().accessLevel;
            String str2 = AppInfo.RESTRICTED;

            boolean z_ = false;
            // When b.t.a_2.l returns true for the access level and AppInfo.RESTRICTED, the service
            // is accepted only if a Filter component exists and allows its label; a missing Filter
            // rejects it. Any other result accepts the service.
            if (b.t.a_2.l(str, str2)) {
                String label = configuredController.getLabel();
                Filter filter = PlatformCoreManager.getInstance2().getComponent(Filter.class);
                if (filter != null) {
                    z_ = filter.isAllowed(label);
                }
            } else {
                z_ = true;
            }
            if (z_) {
                RegistrarService.ServiceRecord serviceRecord = registrarService.callbackServices.get(sid);
                // A sid with no callback record, or with a stored description that differs from
                // the parsed one, is registered and added to the device store for the local
                // device. It is also queued for announcement. An identical re-registration is only
                // logged, so two parsed services with one already recorded unchanged give a list
                // of size 1.
                if (serviceRecord == null || !serviceRecord.serviceDescription.isSameAs(config)) {
                    WhisperLogger.info3("RegistrarService", String.format("Adding startable service %s from package %s", sid, configuredController.getLabel()), null);
                    registrarService.registeredServices.put(sid, configuredController);
                    registrarService.deviceStore.addService(config, CymeRenUtil.getLocalDevice(false));
                    arrayList.add(config);
                } else {
                    CommonUtils.logConcat("Re-installing with no change, ignore, sid=", sid, "RegistrarService", null);
                }
            } else {
                WhisperLogger.warn("RegistrarService", String.format("Ignoring invalid service %s from package %s", sid, configuredController.getLabel()), null);
            }
        }
        WhisperLogger.debug("RegistrarService", CommonUtils.newBuilder("services added for announcement=").append(arrayList.size()).toString(), null);
        // announce is called only with a non-empty list, and the update task is posted only when
        // announce returns true.
        if (!arrayList.isEmpty() && registrarService.explorerState.announce(arrayList)) {
            ThreadUtils.postToMainThread("RegistrarService_reAnnounce", new ServiceUpdateTask(registrarService, false));
        }
        // Any handle left by an earlier start is closed before the writable database is opened. A
        // failure is logged inside the task and never reaches the caller of start3.
        ThreadUtils.postToMainThread(GENERIC_ANDROID_PLATFORM_START, new Runnable() {
            @Override
            public void run() {
                AndroidObneVan hashService=AndroidPlatform.this.obneVan;
                Objects.requireNonNull(hashService);
                try {
                    if (hashService.database != null) {
                        hashService.close();
                    }
                    hashService.database = hashService.getWritableDatabase();
                } catch (Exception e) {
                    WhisperLogger.error("AndroidObneVanProvider", "Failed to get the database", e);
                }

            }
        });

        WhisperLogger.debug(GENERIC_ANDROID_PLATFORM_NO_WHISPERPLAY_XML, "Started.",null);
    }

    public void stop() {
        // The store is closed and its static flags are reset under the same monitor that start3
        // checks, so the next start3 sees the store closed and opens it again. A failing close is
        // logged, and the flags are still reset.
        AuthDataStore config = (AuthDataStore) ((ServiceProvider) this.services.get(ServiceProvider.class)).getConfig();
        synchronized (config) {
            try {
                config.close();
            } catch (Exception e) {
                WhisperLogger.error("AuthDataStorageProviderImpl", "Unable to close database!", e);
            }
            AuthDataStore.database = null;
            AuthDataStore.opened = false;
        }
        WhisperLogger.debug("GenericAndroidPlatform", "Stopping.", null);
        // start3 registers receivers only when a context exists, so without one there is nothing
        // to tear down.
        if (this.context != null) {
            WhisperLogger.info3("GenericAndroidPlatform", CommonUtils.newBuilder("Tearing down network state change listener, listner=").append(this.networkListener).toString(), null);
            if (this.networkListener != null) {
                unregister(this.context, this.networkListener);
                this.networkListener = null;
            }
            WhisperLogger.info3("GenericAndroidPlatform", "Tearing down time change listener", null);
            if (this.timeChangeListener != null) {
                unregister(this.context, this.timeChangeListener);
                this.timeChangeListener = null;
            }
            if(this.handlerThread!=null){
                this.handlerThread.quit();
                this.handlerThread.interrupt();
                this.handlerThread=null;
            }
        }
        // The database close runs on the main thread, like the open in start3.
        ThreadUtils.postToMainThread(GENERIC_ANDROID_PLATFORM_STOP, new Runnable() {
            @Override
            public void run() {
                AndroidObneVan hashService= AndroidPlatform.this.obneVan;
                hashService.close();
                hashService.database=null;
            }
        });
        WhisperLogger.debug("GenericAndroidPlatform", "Stopped.", null);
    }

    public void addChannelRoutes() {
        int length;
        Collection<ConnectableTransport> channels = PlatformManager.getInstance().getChannels();
        ArrayList<ConnectableTransport> arrayList = new ArrayList<>(channels.size());
        // An empty collection gives null instead of an empty array. Both cases reach the single
        // error log below, as do three channels of which none is available.
        if (channels.size() > 0) {
            for (ConnectableTransport connectableTransport : channels) {
                if (connectableTransport.isAvailable()) {
                    arrayList.add(connectableTransport);
                }
            }
        }  else {
           arrayList = null;
        }
        ConnectableTransport[] connectableTransportArr;
        if(arrayList == null) {
            connectableTransportArr = null;
        } else {
            connectableTransportArr = new ConnectableTransport[arrayList.size()];
            arrayList.toArray(connectableTransportArr);
        }

        if (connectableTransportArr != null && connectableTransportArr.length != 0) {
            length= connectableTransportArr.length;
            for (int i = 0; i < length; i++) {
                ConnectableTransport connectableTransport2 = connectableTransportArr[i];
                // Each channel that is still available adds its settings as a route under its
                // name. Null settings are skipped, and a thrown f_2 is logged as a warning before
                // the loop moves on to the next channel.
                if (connectableTransport2.isAvailable()) {
                    try {
                        Route settingsInfo = connectableTransport2.getSettingsInfo();
                        if (settingsInfo != null) {
                            this.localDevice.addRoute(connectableTransport2.getName(), settingsInfo);
                        }
                    } catch (f_2 ex) {
                        WhisperLogger.warn("GenericAndroidPlatform",
                                "Couldn't add route for channel: " + connectableTransport2.getName() + ". Reason :" + ex.getMessage(), null);
                    }
                }
            }
        } else {
            WhisperLogger.error("GenericAndroidPlatform", "No external channel is available", null);
        }
    }
}
