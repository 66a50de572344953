/*
 * Static helpers for the discovery and connection layer. They compare devices against the
 * platform's local device, build service descriptions for the registrar and the device manager and
 * open Thrift connections to them, map route and protocol names, edit device attributes and
 * routes, and format devices for logs. Each registrar lookup opens its own connection through
 * createRegistrarConnection and closes it in a finally block, so no connection is shared between
 * calls. Local-device checks read the uuid of the local device held by AndroidPlatform, and they
 * give false or null when no PlatformManager instance exists. updateRoute chooses between adding,
 * merging and removing a route, and it hands merges to mergeRoute, which copies individual fields.
 */
package app.transport.connect;

import app.cache.transport.HttpResponseProtocol;
import app.cache.transport.CymeRenTransport;
import app.common.util.CommonUtils;
import app.common.util.StringHelper;
import app.device.BaseProcessor;
import app.device.Readiness;
import app.device.WhisperPlayServer;
import app.discovery.rpc.AccessLevel;
import app.discovery.rpc.Attributes;
import app.discovery.rpc.DescriptionFilter;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceCallback;
import app.discovery.rpc.DeviceInfo;
import app.discovery.rpc.DeviceManager;
import app.discovery.rpc.DeviceService2;
import app.discovery.rpc.DeviceServiceClient;
import app.discovery.rpc.DiscoveryServiceClient;
import app.discovery.rpc.EncryptionType;
import app.discovery.rpc.Route;
import app.discovery.rpc.ServiceDescription;
import app.platform.AndroidPlatform;
import app.platform.PlatformManager;
import app.platform.device.Resolver;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TJSONProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CymeRenUtil {
    /**
     * Ranks device against a Device newly built from the refreshed local device; see rankDevice
     * for the scores.
     */
    public static int rankLocal(Device device) {
        return rankDevice(device, getLocalDevice(true));
    }

    /**
     * Scores how closely device matches localDevice. A device with the platform's local uuid, or
     * with the same hostName as localDevice, scores 1337; one that matches only on model scores
     * 1000; any other device scores 0. For example, if localDevice.hostName is null and both
     * models are equal, the hostName test fails and the result is 1000. The uuid check reads the
     * platform's local device rather than the localDevice argument, and it runs first.
     */
    public static int rankDevice(Device device, Device localDevice) {
        int i = 0;
        if (isLocalDevice(device)) {
            return 1337;
        }
        String local_hostName = localDevice.hostName;
        String local_model = localDevice.model;
        if (local_hostName != null && local_hostName.equals(device.hostName)) {
            i = 1337;
        } else {
            if (local_model != null && local_model.equals(device.model)) {
                i = 1000;
            }
        }
        return i;
    }

    /**
     * Refreshes the platform's local device and returns a new Device constructed from it, or null
     * when there is no PlatformManager instance.
     */
    public static Device getLocalDevice(boolean deepCopy) {
        PlatformManager pl = PlatformManager.getInstance();
        if (pl != null) {
            AndroidPlatform platform = (AndroidPlatform) pl.platform;
            // The refresh and the construction happen under the local device's monitor, so other
            // code that locks the same object cannot run between the two steps.
            synchronized (platform.localDevice) {
                platform.refreshLocalDevice();
                return new Device(platform.localDevice);
            }
        }
        return null;
    }

    /**
     * Reads the uuid directly, without refreshing the local device or taking its lock, unlike
     * getLocalDevice.
     */
    public static String getLocalUuid() {
        PlatformManager pl = PlatformManager.getInstance();
        if (pl != null) {
            return ((AndroidPlatform) pl.platform).localDevice.uuid;
        }
        return null;
    }

    /**
     * Returns true only when a PlatformManager exists, device is non-null, and device.uuid is
     * non-null and equal to the local device's uuid; every other case gives false.
     */
    public static boolean isLocalDevice(Device device) {
        PlatformManager pl;
        synchronized (PlatformManager.class) {
            pl = PlatformManager.getInstance();
        }
        boolean isLocal = false;
        if (pl != null) {
            AndroidPlatform platform = (AndroidPlatform) pl.platform;
            if (device != null) {
                String uuid = device.uuid;
                if (uuid != null && uuid.equals(platform.localDevice.uuid)) {
                    isLocal = true;
                }
            }
        }
        return isLocal;
    }

    /**
     * The returned manager is already connected, and the caller owns it and must close it, as
     * findDescription and lookUpDevice do in their finally blocks. If connect throws, the
     * TException propagates and no manager is returned.
     */
    public static ConnectionManager<DeviceManager, DiscoveryServiceClient> createRegistrarConnection() throws TException {
        ConnectionManager<DeviceManager, DiscoveryServiceClient> dmCM =
                new ConnectionManager<DeviceManager, DiscoveryServiceClient>(
                        createRegistrarDescription(),
                        new DiscoveryServiceClient.ClientFactory());

        dmCM.connect();
        return dmCM;
    }

    public static ServiceDescription createRegistrarDescription() {
        ServiceDescription desc = new ServiceDescription();
        desc.sid = "amzn.reg";
        desc.accessLevel = 3;
        desc.version = 1;
        return desc;
    }

    /**
     * Both connectDevice and canConnectToDeviceManager use this description, so a change here
     * affects device connections and connection probes alike.
     */
    public static ServiceDescription createDeviceManagerDescription() {
        ServiceDescription desc = new ServiceDescription();
        desc.sid = "amzn.dmgr";
        desc.accessLevel = 0;
        desc.setVersion((short) 2);
        desc.minSupportedVersion = 2;
        desc.isSet[4] = true;
        return desc;
    }

    public static boolean isCallbackDescription(ServiceDescription svc) {
        if (svc != null) {
            return isCallbackUuid(svc.sid);
        }
        return false;
    }

    /**
     * Callback ids are recognised by their prefix. "cb_42" and "wlink_cb_x" match, but "xcb_1"
     * does not. Both prefixes are tested because "wlink_cb_" does not begin with "cb_". A null or
     * empty id gives false.
     */
    public static boolean isCallbackUuid(String uuid) {
        return !CommonUtils.isEmpty(uuid) && (uuid.startsWith("wlink_cb_") || uuid.startsWith("cb_"));
    }

    /**
     * Requires filter.device and throws IllegalArgumentException before any connection is opened
     * when it is null. Returns the description only when exactly one service matches. Zero
     * matches, several matches, or a logged Thrift failure all give null.
     */
    public static ServiceDescription findDescription(DescriptionFilter filter) {
        ConnectionManager<DeviceManager, DiscoveryServiceClient> dmCM = null;
        List<ServiceDescription> services = null;

        if (filter.device == null) {
            throw new IllegalArgumentException("Filter must specify device for description lookup");
        }

        try {
            dmCM = createRegistrarConnection();
            services = dmCM.getClient().getServicesByFilter(filter);
        } catch (TException e) {
            WhisperLogger.error("CymeRenUtil", "Failed to get Registrar Connection in description lookup", e);
        } finally {
            // dmCM stays null when createRegistrarConnection throws, so the null check prevents
            // closing a manager that was never created.
            if (dmCM != null) {
                dmCM.close();
            }
        }

        if (services == null || services.size() != 1) {
            return null;
        }

        return services.get(0);
    }

    /**
     * Extended mode means the INTERNAL_ENCRYPTION flag is set in accessLevel, and basic mode
     * (below) means EXTERNAL_ENCRYPTION is set.
     */
    public static boolean isExtendedMode(int accessLevel) {
        return CommonUtils.hasFlag(accessLevel, EncryptionType.INTERNAL_ENCRYPTION);
    }

    public static boolean isBasicMode(int accessLevel) {
        return CommonUtils.hasFlag(accessLevel, EncryptionType.EXTERNAL_ENCRYPTION);
    }

    /**
     * Maps the service's access flags to a score, testing BASIC (100), then EXTENDED (1000), then
     * PRIVILEGED (1337), so a level with several flags takes the first one that matches. Example:
     * a service with only EXTENDED scores 1000, which passes for secLevel 1000 and fails for
     * secLevel 100.
     */
    public static boolean isWithinLevel(ServiceDescription svc, int secLevel) {
        int accessLevel = svc.accessLevel;
        int svcAccessLevel = CommonUtils.hasFlag(accessLevel, AccessLevel.BASIC) ? 100
                : CommonUtils.hasFlag(accessLevel, AccessLevel.EXTENDED) ? 1000
                : CommonUtils.hasFlag(accessLevel, AccessLevel.PRIVILEGED) ? 1337 : 0;
        // With secLevel 0, a score of 0 would already pass the <= test below, so this branch only
        // adds acceptance of BASIC (100) services at level 0.
        if ((secLevel == 0) && (svcAccessLevel == 0 || svcAccessLevel == 100)) {
            return true;
        } else if (svcAccessLevel <= secLevel) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a device-manager connection manager for device with its route list limited to "inet".
     */
    public static ConnectionManager<DeviceService2, DeviceServiceClient> connectDevice(Device device) {
        List<String> routes = new ArrayList<>();
        routes.add("inet");
        return new ConnectionManager<>(device, createDeviceManagerDescription(), new DeviceServiceClient.ClientFactory(), routes);
    }

    // Returns whether a connection to the DeviceManager of the given device can be opened.
    public static boolean canConnectToDeviceManager(Device device, String connectionInfo, int connectTimeout) {
        ServiceDescription dmDescription = createDeviceManagerDescription();
        ConnectionManager<DeviceService2, DeviceServiceClient> dmCM =
                new ConnectionManager<>(device, dmDescription, new DeviceServiceClient.ClientFactory(), null);
        dmCM.reuseConnection = false;
        try {
            DeviceService2 client;
            synchronized (dmCM) {
                client = dmCM.openConnection(connectionInfo, true, null, connectTimeout, null);
            }
            // A null client counts as a failure in the same way as a TException. The finally block
            // closes the manager on every path, including the successful return of true.
            if (client == null) {
                return false;
            }
        } catch (TException e) {
            WhisperLogger.warn("CymeRenUtil", "cannot connect to DeviceManager of device: " + describeDevice(device), null);
            return false;
        } finally {
            dmCM.close();
        }
        return true;
    }

    /**
     * Maps a route name to a transport name. "inet" becomes "mdns" and "cloud" becomes "tcomm",
     * while "bt", "dial" and "ssdp" keep their own names. Empty or unknown names give null.
     */
    public static String toTransportName(String routeName) {
        if (CommonUtils.isEmpty(routeName)) {
            return null;
        }

        if ("inet".equals(routeName)) {
            return "mdns";
        } else if ("cloud".equals(routeName)) {
            return "tcomm";
        } else if ("bt".equals(routeName)) {
            return "bt";
        } else if ("dial".equals(routeName)) {
            return "dial";
        } else if ("ssdp".equals(routeName)) {
            return "ssdp";
        }
        return null;
    }

    /**
     * Reads the "dev.amazon.device.type" attribute. A null info, attributes or values map gives
     * null, and an empty stored value is also turned into null. device itself must not be null.
     */
    public static String getDeviceType(Device device) {
        String devType = null;

        if (device.info == null) {
            return devType;
        }

        Attributes devAttributes = device.info.attributes;
        if (devAttributes == null) {
            return devType;
        }

        Map<String, String> values = devAttributes.values;
        if (values == null) {
            return devType;
        }

        devType = values.get("dev.amazon.device.type");
        if (CommonUtils.isEmpty(devType)) {
            return null;
        }

        return devType;
    }

    /**
     * Keeps the first 1024 chars of appData and logs a warning under the sid tag. For example, a
     * 1500-char string comes back with length 1024. Null, empty or short input is returned
     * unchanged.
     */
    public static String truncateAppData(String appData, String sid) {
        if (!CommonUtils.isEmpty(appData) && appData.length() > 1024) {
            WhisperLogger.warn(sid, String.format("AppData too long, truncating to supported length %d", 1024), (Throwable) null);
            appData = appData.substring(0, 1024);
        }
        return appData;
    }

    public static Device lookUpDevice(String uuid) {
        Device device = null;

        if (CommonUtils.isEmpty(uuid)) {
            return null;
        }

        ConnectionManager<DeviceManager, DiscoveryServiceClient> dmCM = null;
        try {
            dmCM = createRegistrarConnection();
            device = dmCM.getClient().getDevice(uuid);
        } catch (TException e) {
            WhisperLogger.warn("CymeRenUtil", "Cannot obtain device object from Registrar, uuid=" + uuid, (Throwable) null);
        } finally {
            if (dmCM != null) {
                dmCM.close();
            }
        }
        return device;
    }

    /**
     * Accepts only "bp", "cp" and "jp". "sjp" is rejected with an error log, and any other value,
     * including null, is rejected without logging.
     */
    public static boolean isSupportedProtocol(String protocolStr) {
        if ("bp".equals(protocolStr)) {
            return true;
        }
        if ("cp".equals(protocolStr)) {
            return true;
        }
        if ("jp".equals(protocolStr)) {
            return true;
        }
        if ("sjp".equals(protocolStr)) {
            WhisperLogger.error("CymeRenUtil", "Error, this version of Thrift does not support reading TSimpleJSONProtocol correctly", (Throwable) null);
        }
        return false;
    }

    /**
     * Builds a protocol for a supported name: "bp" gives TBinaryProtocol with strictRead false and
     * strictWrite true, "cp" gives TCompactProtocol with -1 passed as the length limit, and "jp"
     * gives TJSONProtocol. Any other name, or an empty one, gives null.
     */
    public static TProtocol createProtocol(String protocolName, TTransport transport) {
        if (!CommonUtils.isEmpty(protocolName) && isSupportedProtocol(protocolName)) {
            if ("bp".equals(protocolName)) {
                return new TBinaryProtocol(transport, false, true);
            } else if ("cp".equals(protocolName)) {
                return new TCompactProtocol(transport, -1L);
            } else if ("jp".equals(protocolName)) {
                return new TJSONProtocol(transport);
            }
        }
        return null;
    }

    /**
     * A null value removes key, and removal does nothing and returns null when info, attributes or
     * the map is missing. A non-null value first creates any missing DeviceInfo, Attributes or map
     * and then stores the pair. The previous value is returned: putting "a"="1" on a bare device
     * returns null, putting "a"="2" returns "1", and then passing null returns "2".
     */
    public static String setDeviceProperty(Device device, String key, String value) {
        String previousValue = null;

        if (value == null) {
            if (device.info == null) {
                return null;
            } else if (device.info.attributes == null) {
                return null;
            } else if (device.info.attributes.values == null) {
                return null;
            } else {
                previousValue = device.info.attributes.values.remove(key);
            }
        } else {
            if (device.info == null) {
                device.info = new DeviceInfo();
            }
            if (device.info.attributes == null) {
                device.info.attributes = new Attributes();
            }
            if (device.info.attributes.values == null) {
                device.info.attributes.values = new HashMap();
            }
            previousValue = device.info.attributes.values.put(key, value);
        }

        return previousValue;
    }

    public static TProtocol createHeaderTransport(TTransport rawTransport) throws TException {
        // Response headers must be read and written on the base transport, so a
        // CymeRenTransport is rejected here and not wrapped.
        if (rawTransport instanceof CymeRenTransport) {
            throw new TException("Must use base layer transport for reading and writing response headers");
        } else {
            return new HttpResponseProtocol(rawTransport);
        }
    }

    /**
     * Collects the non-null processors in array order and logs each with its isReady result. When
     * a Resolver component is registered, it is given the whole original array, including nulls,
     * and any non-null processor it returns is added last. The server config is built from this
     * list, with minVersion set to secLevel.
     */
    public static WhisperPlayServer createServerProcessor(Readiness[] processors, int secLevel) {
        WhisperPlayServer.ServerConfig config = WhisperPlayServer.DEFAULT;
        ArrayList serviceList = new ArrayList();

        for (Readiness processor : processors) {
            if (processor != null) {
                serviceList.add(processor);
                WhisperLogger.info("CymeRenUtil", "Adding processor to WPServer :" + processor + ": is data provider :" + processor.isReady(), null);
            }
        }

        PlatformManager platformManager = PlatformManager.getInstance();
        if (platformManager.hasComponent(Resolver.class)) {
            Readiness extraProcessor = platformManager.getComponent(Resolver.class).resolve(processors, null);
            if (extraProcessor != null) {
                serviceList.add(extraProcessor);
            }
        }

        config = new WhisperPlayServer.ServerConfig(serviceList);
        config.minVersion = secLevel;

        return new WhisperPlayServer(config);
    }

    /**
     * Builds a log tag such as "[device: local=false, uuid=u1]". For a null device it returns a
     * fixed placeholder rather than failing.
     */
    public static String describeDevice(Device device) {
        if (device == null) {
            return "[device=null]";
        }

        boolean islocal = CymeRenUtil.isLocalDevice(device);
        return StringHelper.concat(new StringBuilder().append("[device: local=").append(islocal).append(", uuid="), device.uuid, "]");
    }

    /**
     * Nests the describeDevice text for the callback's device, followed by the callback, channel
     * and connectionInfo fields.
     */
    public static String describeCallback(DeviceCallback devicecb) {
        if (devicecb == null) {
            return "[devicecb=null]";
        }

        return new StringBuffer("[devicecb: device=")
                .append(describeDevice(devicecb.device)).append(", cb=")
                .append(devicecb.callback).append(", channel=")
                .append(devicecb.channel).append(", connInfo=")
                .append(devicecb.connectionInfo).append("]").toString();
    }

    /**
     * Starts from the describeDevice text and removes its closing "]", so that the routes are
     * listed inside the same brackets, e.g. "[device: local=false, uuid=u1, routes={...}]". A
     * device with no routes map shows "routes=]".
     */
    public static String describeDeviceRoutes(Device device) {
        if (device == null) {
            return "[device=null]";
        }

        StringBuffer head = new StringBuffer(describeDevice(device));
        head.deleteCharAt(head.length() - 1); // delete "]"
        head.append(", routes=");

        boolean[] isSet = new boolean[2];
        System.arraycopy(device.isSet, 0, isSet, 0, device.isSet.length);
        String name = device.name;
        String uuid = device.uuid;
        DeviceInfo info = device.info == null ? null : new DeviceInfo(device.info);

        Map<String, Route> routes = null;
        if (device.routes != null) {
            // The routes are rebuilt from new Route objects, so clearing the inet uri below
            // changes only these objects and not the device's own routes.
            routes = new HashMap<String, Route>();
            for (Map.Entry<String, Route> entry : device.routes.entrySet()) {
                String key = entry.getKey();
                Route route = entry.getValue();
                Route copy = new Route(route);
                routes.put(key, copy);
            }
        }
        String hostname = device.hostName;
        String model = device.model;
        String serialNumber = device.serial;

        String routesStr;
        if (routes == null) {
            routesStr = "";
        } else {
            // The inet route's uri is set to null so that it is left out of the logged text.
            if (routes.containsKey("inet")) {
                routes.get("inet").uri = null;
            }
            routesStr = routes.toString();
        }

        head.append(routesStr).append("]");
        return head.toString();
    }

    // Adds, merges or removes the route for the given channel on device, taking values from source.
    public static boolean updateRoute(Device device, Device source, String channel, boolean add) {
        Map<String, Route> routes = device.routes;
        if (routes == null || !routes.containsKey(channel)) {
            if (add) {
                Route sourceRoute = source.routes.get(channel);
                if (sourceRoute != null) {
                    device.putRoute(channel, new Route(sourceRoute));
                    return true;
                }
            }
            return false;
        }
        Map<String, Route> deviceRoutes = device.routes;
        if (add) {
            return mergeRoute(deviceRoutes.get(channel), source.routes.get(channel));
        }
        deviceRoutes.remove(channel);
        return true;
    }

    // Copies the differing values of source into target; returns whether target changed.
    public static boolean mergeRoute(Route target, Route source) {
        boolean changed = false;
        if (source != null && target != null) {
            String secondaryAddress = source.secondaryAddress;
            if (secondaryAddress != null && !secondaryAddress.equals(target.secondaryAddress)) {
                target.secondaryAddress = source.secondaryAddress;
                changed = true;
            }
            String extraAddress = source.extraAddress;
            if (extraAddress != null && !extraAddress.equals(target.extraAddress)) {
                target.extraAddress = source.extraAddress;
                changed = true;
            }
            String primaryAddress = source.primaryAddress;
            if (primaryAddress != null && !primaryAddress.equals(target.primaryAddress)) {
                target.primaryAddress = source.primaryAddress;
                changed = true;
            }
            int port = source.port;
            if (port != target.port) {
                target.setPort(port);
                changed = true;
            }
            int alternatePort = source.alternatePort;
            if (alternatePort != target.alternatePort) {
                target.setAlternatePort(alternatePort);
                changed = true;
            }
            if (!CommonUtils.isEmpty(source.uri) && !source.uri.equals(target.uri)) {
                target.uri = source.uri;
                changed = true;
            }
            return changed;
        }
        WhisperLogger.debug("WPDeviceUtil", "Routes are not complete.", null);
        return false;
    }
}
