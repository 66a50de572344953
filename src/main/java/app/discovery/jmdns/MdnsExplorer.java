/*
 * Adapts mDNS discovery to the Transport interface by passing each lifecycle call to one lazily
 * created MdnsManager. Each call is wrapped in a named task object and posted through
 * ThreadUtils.postToMainThread, not run on the caller's thread. connect stores the listener and
 * device manager, and start2 hands them to StartTask. start2 and stop only log when the enabled
 * flag, read from the platform provider at construction, is false. onConfigChanged starts
 * discovery when the connection flags report Wi-Fi or Ethernet, and stops it otherwise.
 */
package app.discovery.jmdns;

import android.content.Context;

import app.discovery.DiscoverableCompleteCallback;
import app.discovery.DiscoveryManager2;
import app.discovery.Listener;
import app.discovery.RegistrarService;
import app.discovery.ServiceChanges;
import app.discovery.Transport;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceManager;
import app.discovery.rpc.DiscoveryService;
import app.discovery.rpc.ServiceDescription;
import app.platform.PlatformManager;
import app.transport.connect.ConnectionFlags;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;

public class MdnsExplorer implements Transport {

    /**
     * Set by connect and read later by start2 and reset, possibly from other threads, so it is
     * volatile to make the assigned value visible.
     */
    public volatile Listener session;
    public volatile DeviceManager config;
    /**
     * The initializer is always overwritten by the constructor with the platform's mDNS setting;
     * only start2 and stop check it, and every other method posts its task regardless.
     */
    public volatile boolean enabled = true;

    /**
     * Null until the first getManager call, so other members reach it through getManager instead
     * of reading the field.
     */
    public MdnsManager jmdnsManager;
    public final Context context;

    public MdnsExplorer(Context appContext) {
        context = appContext;
        enabled = PlatformManager.getInstance().provider.isMdnsEnabled();
    }

    /**
     * Synchronized so concurrent first calls create one shared manager; the explorer passes itself
     * as that manager's transport.
     */
    public final synchronized MdnsManager getManager() {
        if (jmdnsManager == null) {
            jmdnsManager = new MdnsManager(context, this);
        }
        return jmdnsManager;
    }

    @Override
    public void connect(Listener session, DeviceManager config, ServiceChanges serviceChanges) {
        this.session = session;
        this.config = config;
        // start2 reads session and config, so they must be assigned first; before any connect both
        // are null when handed to StartTask.
        start2();
    }

    @Override
    public void close() {
    }

    @Override
    public void resume() {
        MdnsManager discoveryManager = getManager();
        ThreadUtils.postToMainThread(
                "JmdnsManager_clrCacheDM2",
                new ClearManagerCacheTask(discoveryManager));
    }

    @Override
    public void setEnabled(boolean enabled) {
        MdnsManager discoveryManager = getManager();
        ThreadUtils.postToMainThread(
                "JmdnsManager_srch",
                new SearchTask(discoveryManager));
    }

    public final synchronized void start2() {
        if (enabled) {
            MdnsManager discoveryManager = getManager();
            ThreadUtils.postToMainThread(
                    "JmdnsManager_start",
                    new StartTask(discoveryManager, session, config));
        } else {
            WhisperLogger.debug("JmdnsExplorer", "JmdnsExplorer is not enabled. Skipping start", null);
        }
    }

    /**
     * Only clears the discovered cache; the actual startup task is posted by start2.
     */
    @Override
    public synchronized void start() {
        MdnsManager discoveryManager = getManager();
        ThreadUtils.postToMainThread(
                "JmdnsManager_clrCache",
                new ClearDiscoveredCacheTask(discoveryManager));
    }

    @Override
    public synchronized void stop(final boolean completely) {
        if (enabled) {
            MdnsManager discoveryManager = getManager();
            ThreadUtils.postToMainThread(
                    "JmdnsManager_stop",
                    new StopTask(discoveryManager));
        } else {
            WhisperLogger.debug("JmdnsExplorer", "JmdnsExplorer is not enabled - stop ignored.", null);
        }
    }


    @Override
    public void refreshTransport() {
        MdnsManager discoveryManager = getManager();
        ThreadUtils.postToMainThread(
                "JmdnsManager_stopSrch",
                new StopSearchTask(discoveryManager));
    }

    @Override
    public void reset() {
        // Assumes the listener given to connect is a RegistrarService: the cast throws
        // ClassCastException for any other type, and the field access throws NullPointerException
        // before connect.
        DiscoveryManager2 discoveryManager = ((RegistrarService) session).discoveryManager;
        discoveryManager.onDiscoverableCompleted(DiscoveryService.class,
                new DiscoverableCompleteCallback(discoveryManager, this));
    }

    @Override
    public void setState(ServiceChanges serviceChanges, boolean online) {
        // Posts two tasks in order, a search reset for the local device and then a discovery
        // record built from the device-manager description, both against the same manager
        // instance.
        MdnsManager discoveryManager = getManager();
        Device localDevice = CymeRenUtil.getLocalDevice(true);
        ThreadUtils.postToMainThread(
                "JmdnsManager_rstSrch",
                new ResetSearchTask(discoveryManager, localDevice));

        discoveryManager = getManager();
        ServiceDescription serviceDescription = CymeRenUtil.createDeviceManagerDescription();
        ThreadUtils.postToMainThread(
                "JmdnsManager_addDR",
                new AddDiscoveryRecordTask(discoveryManager, serviceDescription));
    }

    @Override
    public String getTransportId() {
        return "inet";
    }

    @Override
    public String getName() {
        return "mdns";
    }

    @Override
    public void onConfigChanged(ConnectionFlags connectionFlags) {
        WhisperLogger.debug("JmdnsExplorer", "onNetworkEvent " + connectionFlags.toString(), null);

        // Network changes decide the lifecycle: with Wi-Fi or Ethernet the start task is posted
        // again; otherwise a non-complete stop is requested.
        if (connectionFlags.wifiEth) {
            start2();
        } else {
            stop(false);
        }
    }
}
