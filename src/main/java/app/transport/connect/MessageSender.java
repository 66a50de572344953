/*
 * Asks a remote device to exchange service information. It first reads the local registrar's
 * service list and the local device, then connects to the destination's device manager and calls
 * exchangeDeviceServices with the resulting record. Returns true only when both steps complete;
 * missing input, an empty service list, an unknown local device or a j.a.a.g_2 failure give false.
 */
package app.transport.connect;

import app.common.text.CompareUtils;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceManager;
import app.discovery.rpc.DeviceRecord;
import app.discovery.rpc.DeviceService2;
import app.discovery.rpc.DeviceServiceClient;
import app.discovery.rpc.DiscoveryServiceClient;
import app.discovery.rpc.ServiceDescription;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MessageSender {

    /**
     * Equals 10000; used as the connect timeout, narrowed to int at the call.
     */
    public static final long sendTimeoutMillis = TimeUnit.SECONDS.toMillis(10);

    public static boolean sendToDevice(Device destinationDevice, String messageType) {

        if (destinationDevice == null || CompareUtils.isNullOrEmpty(messageType)) {
            return false;
        }

        // The message type is mapped with CymeRenUtil.toTransportName; a null or empty result
        // aborts before any connection is opened.
        String wrappedMessageType = CymeRenUtil.toTransportName(messageType);
        if (CompareUtils.isNullOrEmpty(wrappedMessageType)) {
            return false;
        }

        // First get a list of registered services from Device Manager.
        DeviceRecord localDeviceRecord = null;
        ConnectionManager<DeviceManager, DiscoveryServiceClient> deviceManager = null;
        try {
            deviceManager = CymeRenUtil.createRegistrarConnection();
            DeviceManager dmClient = deviceManager.getClient();
            List<ServiceDescription> services = dmClient.getDevices();
            if (services != null && !services.isEmpty()) {
                Device localDevice = dmClient.getDevice(CymeRenUtil.getLocalUuid());
                if (localDevice != null) {
                    localDeviceRecord = new DeviceRecord(localDevice, services);
                }
            }
        } catch (j.a.a.g_2 e) {
            return false;
        } finally {
            // The registrar connection is closed before the remote one is opened, on both the
            // success and the failure path.
            if (deviceManager != null) {
                deviceManager.close();
            }
        }

        if (localDeviceRecord == null) {
            return false;
        }

        ConnectionManager connectionManager = null;

        try {
            // Establish a connection to the remote device manager.
            connectionManager = new ConnectionManager<>(
                    destinationDevice,
                    CymeRenUtil.createDeviceManagerDescription(),
                    new DeviceServiceClient.ClientFactory(),
                    null);
            connectionManager.emitMetrics = true;
            DeviceService2 remoteDeviceManager = (DeviceService2) connectionManager.connect((int)sendTimeoutMillis);
            remoteDeviceManager.exchangeDeviceServices(localDeviceRecord, wrappedMessageType);
        } catch (j.a.a.g_2 e) {
            return false;
        } finally {
            if (connectionManager != null) {
                connectionManager.close();
            }
        }
        return true;
    }
}
