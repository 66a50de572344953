/*
 * Bundles registrar services into one server: every value of the map goes into a ServerConfig
 * named "SystemServices" with the given priority. That config is wrapped with the device manager
 * in a ManagedDevice, which is kept as router.
 */
package app.services.registrar;

import app.device.WhisperPlayServer;
import app.device.WhisperPlayServer.ServerConfig;
import app.discovery.rpc.DeviceManager;

import java.util.ArrayList;
import java.util.Map;

public class ServiceRegistryGroup {

    public Map<String, RegistrarService> services;
    public WhisperPlayServer router;

    public ServiceRegistryGroup(Map<String, RegistrarService> map, int i, DeviceManager deviceManager) {
        services = map;
        // The values are copied into a new list here, so services added to the map later are not
        // part of the router's configuration.
        ArrayList arrayList = new ArrayList(services.values());
        ServerConfig serverConfig = new ServerConfig(arrayList);
        serverConfig.priority = i;
        serverConfig.name = "SystemServices";
        ManagedDevice managedDevice = new ManagedDevice(serverConfig, deviceManager);
        router = managedDevice;
    }
}
