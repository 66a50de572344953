package com.connectsdk.discovery;

/*
 * Stand-in for the Connect SDK (no registry serves it): only the members the app calls. Discovery
 * lists one stand-in TV, which records what it is told to play, pause and seek.
 */
import android.content.Context;

import com.connectsdk.device.ConnectableDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryManager {
    private static DiscoveryManager instance;
    public final Map<Class<?>, Class<?>> services = new LinkedHashMap<>();
    public final List<DiscoveryManagerListener> listeners = new ArrayList<>();
    public final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();
    public CapabilityFilter[] capabilityFilters = new CapabilityFilter[0];

    public static synchronized void init(Context context) {
        instance = new DiscoveryManager();
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DiscoveryManager.init was not called");
        }
        return instance;
    }

    public void registerDeviceService(Class<?> deviceService, Class<?> discoveryProvider) {
        services.put(deviceService, discoveryProvider);
    }

    public void setCapabilityFilters(CapabilityFilter... filters) {
        capabilityFilters = filters;
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.add(listener);
        for (ConnectableDevice device : devices.values()) {
            listener.onDeviceAdded(this, device);
        }
    }

    /** Finds the stand-in TV once a device service is registered. */
    public void start() {
        if (!services.isEmpty() && devices.isEmpty()) {
            ConnectableDevice tv = new ConnectableDevice("standin-tv", "Stand-in TV", "Chromecast");
            devices.put(tv.getId(), tv);
            for (DiscoveryManagerListener listener : new ArrayList<>(listeners)) {
                listener.onDeviceAdded(this, tv);
            }
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    /** Forgets the devices found, as a stopped search does; start() finds them again. */
    public void stop() {
        devices.clear();
    }

    public Map<String, ConnectableDevice> getAllDevices() {
        return devices;
    }
}
