/*
 * Builds and configures Android platform instances. The constructor loads plugin classes by name
 * and adds the factories each one creates to the shared factory registry. initialize,
 * getInternalChannels and getExternalChannels later read that registry to hand the service map to
 * consumers and to gather transports. createInstance assembles an AndroidPlatform with its module
 * map, a persistent device id, the local device description, the auth store, the database helper
 * and the services parsed from the app's meta-data XML.
 */
package app.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import app.cache.transport.CacheTransportFactory;
import app.cache.transport.ConnectableTransport;
import app.cache.transport.ManagedTransport;
import app.cache.transport.TransportChannelFactory;
import app.cache.transport.TransportPlugin;
import app.common.util.CommonUtils;
import app.discovery.StandardTransport;
import app.discovery.jmdns.MdnsExplorer;
import app.discovery.rpc.Attributes;
import app.discovery.rpc.Device;
import app.discovery.rpc.DeviceInfo;
import app.obnevan.AndroidObneVan;
import app.network.route.RouteResolver;
import app.platform.device.AcceptAllFilter;
import app.platform.device.DeviceComponents;
import app.platform.device.DeviceInfoComponent;
import app.platform.device.DeviceSignal;
import app.platform.device.Filter;
import app.platform.factory.ComponentFactory;
import app.network.listeners.ConnectivityListener;
import app.plugin.PluginHost;
import app.services.registrar.PlatformCoreManager;
import app.services.registrar.RegistrarService;
import app.services.registrar.ServiceDirectory;
import app.services.registrar.ServiceHost;
import app.services.registrar.ServiceProvider;
import app.transport.connect.WhisperLogger;
import transport.memory.MemoryTransportFactory;
import transport.udp.UdpTransportFactory;
import cymeren.config.AuthDataStore;
import cymeren.config.CymerenConfigParser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidPlatformFactory extends PluginHost implements ServiceDirectory {
    public Context context;
    public PlatformConfig config;

    public AndroidPlatformFactory(PlatformComponent config2) {
        super();
        // The argument must be a PlatformConfig, or the cast throws ClassCastException. Its
        // context is kept for building platforms and channels.
        this.config = (PlatformConfig) config2;
        this.context = config.context;

        final FactoryRegistry factories = PluginHost.factoryRegistry;

        final List<String> plugins = PluginHost.PluginConfig.names;
        WhisperLogger.debug("PluginResolver", "ENTER Activate Plugins", null);

        Context applicationContext = context.getApplicationContext();
        // Each name is instantiated through its no-argument constructor. A missing class is logged
        // and skipped, and construction errors are logged. A class that is not a ComponentFactory
        // throws a RuntimeException, which the last catch logs again, so an exception from one
        // name does not stop the rest.
        for (String p : PluginHost.PluginConfig.names) {
            try {
                WhisperLogger.debug("PluginResolver", "Loading class:" + p, null);
                Object instance = Class.forName(p).newInstance();
                if (instance instanceof ComponentFactory) {

                    ComponentFactory manager = (ComponentFactory) instance;
                    // create is given the application context, not the context held in the config.
                    factories.addFactories(manager.create(applicationContext));
                } else {
                    WhisperLogger.error("PluginResolver", "Not a Plug In:" + p, null);
                    throw new RuntimeException("Not a Plugin:" + p);
                }
                WhisperLogger.debug("PluginResolver", p + " Loaded and configured", null);
            } catch (ClassNotFoundException ex) {
                WhisperLogger.info3("PluginResolver", "Plugin ClassNotFoundException; ignore; class=" + p, null);
            } catch (InstantiationException ex) {
                WhisperLogger.error("PluginResolver", "Cannot create plugin.", ex);
            } catch (IllegalAccessException ex) {
                WhisperLogger.error("PluginResolver", "Exception loading plugin.", ex);
            } catch (Exception ex) {
                WhisperLogger.error("PluginResolver", "Exception configuring plugin.", ex);
            }
        }
        WhisperLogger.debug("PluginResolver", "EXIT Activate Plugins", null);
    }

    @Override
    public Map getServices() {
        // The map always holds an mdns explorer. Each channel whose name has an entry in
        // StandardTransport.DEFAULT_MAP adds a StandardTransport with that version, keyed by its
        // own name. For example, channels X and Y where only X is in DEFAULT_MAP give two entries.
        Map result = new HashMap();
        result.put("mdns", new MdnsExplorer(this.context));

        // Add services from the PlatformManager.
        for (ConnectableTransport tc : PlatformManager.getInstance().getChannels()) {
            ConnectableTransport channel = tc;
            String channelType = channel.getName();
            StandardTransport st = null;
            String version = StandardTransport.DEFAULT_MAP.get(channelType);
            if (version != null) {
                st = new StandardTransport(channelType, version);
            }
            if (st != null) {
                result.put(st.getName(), st);
            }
        }


        return result;
    }

    @Override
    public void initialize() {
        // Each ComponentConsumer in the registry receives the same serviceMap instance that
        // getModule and hasModule read.
        final Collection<ComponentConsumer> componentConsumers = PluginHost.factoryRegistry.getFactories(ComponentConsumer.class);

        for (ComponentConsumer plugin : componentConsumers) {
            plugin.accept(serviceMap);
        }

    }

    @Override
    public Platform2 createInstance() {
        AndroidPlatform platform = new AndroidPlatform();
        Context context = platform.context = this.config.context;
        // Replaces the global log handler of WhisperLogger with one for this context each time a
        // platform is created.
        WhisperLogger.info3("WPLOG", "New log handler set is :" + String.valueOf(WhisperLogger.logHandler = new AndroidLogHandler(context)), null);
        HashMap map = new HashMap<>();
        platform.services = map;
        map.put(ServiceHost.class, new PlatformProvider(platform));
        platform.services.put(Filter.class, new AcceptAllFilter());
        WhisperLogger.info3("GenericAndroidPlatform", "Initializing.", null);
        // The id is kept in the private preferences file CymeRenUUIDFile, so it lasts across
        // restarts and is generated only when absent.
        SharedPreferences sharedPreferences = platform.context.getSharedPreferences("CymeRenUUIDFile", 0);
        String uuid = sharedPreferences.getString("uuid", null);
        boolean isNew;
        if (uuid == null) {
            Context appContext = platform.context;
            // A new id is an MD5 hash of a random UUID plus the package name. Each of the 16
            // digest bytes is written as two hex digits, which gives 32 uppercase characters.
            String longId = UUID.randomUUID().toString() + appContext.getPackageName();
            CommonUtils.logConcat("m_szLongID ", longId, "DeviceIds", null);
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException ex) {
                WhisperLogger.error("DeviceIds", "MessageDigst not found", ex);
                digest = null;
            }
            digest.update(longId.getBytes(), 0, longId.length());
            byte[] hash = digest.digest();
            String hex = new String();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff turns a negative byte into a value from 0 to 255, and values
                // up to 15 get a leading zero. Byte 0x0A gives 10, then "0" and "a", uppercased to
                // 0A; byte -1 gives 255 and "ff".
                int value = hash[i] & 0xff;
                if (value <= 15) {
                    hex = CommonUtils.concat(hex, "0");
                }
                hex = CommonUtils.newBuilder(hex).append(Integer.toHexString(value)).toString();
            }
            uuid = hex.toUpperCase(Locale.US);
            WhisperLogger.debug("DeviceIds", "-------------DeviceID Generated------------:" + uuid, null);
            WhisperLogger.debug("DeviceIds", "DeviceUUID to return :" + uuid, null);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("uuid", uuid);
            // commit writes synchronously, so the id is stored before the device is built.
            editor.commit();
            isNew = true;
        } else {
            isNew = false;
        }
        WhisperLogger.info3("GenericAndroidPlatform", "setupLocalDevice() UUID=" + uuid + " isNew=" + isNew, null);
        Device device = new Device();
        device.friendlyName = "";
        device.uuid = uuid;
        device.deviceType = 0;
        device.issetVector[0] = true;
        platform.localDevice = device;
        // Routes start empty, and addChannelRoutes fills them later.
        device.routes = new HashMap<>();
        DeviceInfo deviceInfo = new DeviceInfo("Computer", "Android", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE,
                Build.VERSION.INCREMENTAL);
        Attributes attributes = new Attributes();
        deviceInfo.attributes = attributes;
        attributes.version = 1;
        attributes.issetVector[0] = true;
        Device localDevice = platform.localDevice;
        localDevice.exInfo = deviceInfo;
        // One DeviceComponents object serves three module keys. The platform itself is registered
        // as the connectivity listener module.
        DeviceComponents components = platform.registrar = new DeviceComponents(platform.context, localDevice);
        platform.services.put(ServiceProvider.class, components);
        platform.services.put(DeviceInfoComponent.class, platform.registrar);
        platform.services.put(DeviceSignal.class, platform.registrar);
        platform.services.put(ConnectivityListener.class, platform);
        ((AuthDataStore) platform.registrar.dataStore).open();
        platform.obneVan = new AndroidObneVan(platform.context);
        // The registry exists before parsing, so an XML failure below still leaves a non-null
        // serviceRegistry for start3.
        platform.serviceRegistry = new CymerenConfigParser(platform.context, new DefaultLoader());
        try {
            PackageManager packageManager = platform.context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(platform.context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            // Only apps whose manifest meta-data has a whisperplay entry host services. The
            // entry's int value is the id of the XML resource, which is parsed under the app's
            // package name. Any exception here is logged, and the platform is still returned.
            if (metaData != null && metaData.containsKey("whisperplay")) {
                platform.serviceRegistry.parse(packageManager.getResourcesForApplication(applicationInfo)
                        .getXml(applicationInfo.metaData.getInt("whisperplay")), applicationInfo.packageName);
                WhisperLogger.debug("GenericAndroidPlatform",
                        "Found " + platform.serviceRegistry.services.size() + " services, and "
                        + platform.serviceRegistry.pendingRecords.size() + " dial services in "
                        + applicationInfo.packageName + " xml", null);
            } else {
                WhisperLogger.info3("GenericAndroidPlatform", "No Whisperplay XML, will not be hosting any services", null);
            }
        } catch (Exception ex) {
            WhisperLogger.error("GenericAndroidPlatform", "Error parsing Application XML file. No services will be hosted",
                    ex);
        }
        WhisperLogger.info3("GenericAndroidPlatform", "Initialized.", null);
        return platform;
    }


    @Override
    public <F extends PlatformModule> F getModule(Class<F> tClass) {
        // Looks in serviceMap, not in the services map of the platform. An unregistered class
        // throws PlatformException, so callers who are unsure can call hasModule first.
        if (serviceMap.containsKey(tClass)) {
            return (F) serviceMap.get(tClass);
        }
        throw new PlatformException();
    }

    @Override
    public PlatformManager createFactory() {
        // Each call returns a new manager.
        return new PlatformCoreManager();
    }

    @Override
    public Map<String, TransportChannelFactory> getInternalChannels(Platform2 target) {
        // target must be an AndroidPlatform, or the cast throws.
        AndroidPlatform androidPlatform = (AndroidPlatform) target;
        ConcurrentHashMap<String, TransportChannelFactory> channelFactories = new ConcurrentHashMap<>();
        // Start by adding the internal factories
        addChannelFactory(channelFactories, new CacheTransportFactory());
        WhisperLogger.info3("PlatformOptionsImpl", "Added memory channel as internal channel", null);
        addChannelFactory(channelFactories, new MemoryTransportFactory());
        // Add some channels.
        final Collection<TransportPlugin> transportPlugins
                = PluginHost.factoryRegistry.getFactories(TransportPlugin.class);

        // Find the internal plugins and gather them up.
        for (TransportPlugin plugin : transportPlugins) {
            ManagedTransport[] transports = plugin.getTransports();
            if (transports != null) {
                for (ManagedTransport managedChannel : transports) {
                    if (managedChannel instanceof TransportChannelFactory) {
                        TransportChannelFactory channel = (TransportChannelFactory) managedChannel;
                        addChannelFactory(channelFactories, channel);
                    }
                }
            }
        }
        return channelFactories;
    }


    @Override
    public String getName() {
        // The name is fixed, and the three descriptor flags below are always true.
        return "memory";
    }

    @Override
    public <F extends PlatformModule> boolean hasModule(Class<F> plainServiceClass) {
        return serviceMap.containsKey(plainServiceClass);
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public boolean isSecure() {
        return true;
    }

    @Override
    public boolean isReliable() {
        return true;
    }

    @Override
    public Map<String, ConnectableTransport> getExternalChannels(Platform2 target) {
        ConcurrentHashMap<String, ConnectableTransport> channels = new ConcurrentHashMap<>();
        AndroidPlatform androidPlatform = (AndroidPlatform) target;

        // Start by adding the external factories
        addTransport(channels, new RouteResolver(context, new AndroidBridge(androidPlatform)));
        addTransport(channels, new UdpTransportFactory());
        // Add some channels.
        Collection<TransportPlugin> transportPlugins
                = PluginHost.factoryRegistry.getFactories(TransportPlugin.class);


        // Find the external plugins and gather them up.
        for (TransportPlugin plugin : transportPlugins) {
            ManagedTransport[] transports = plugin.getTransports();
            if (transports != null) {
                for (ManagedTransport managedChannel : transports) {
                    if (managedChannel instanceof ConnectableTransport) {
                        ConnectableTransport channel = (ConnectableTransport) managedChannel;
                        addTransport(channels, channel);
                    }
                }
            }
        }

        return channels;
    }

    @Override
    public Map<String, RegistrarService> getRegistrars() {
        // There are no registrars: each call returns a new empty map.
        return new HashMap<>();
    }

    @Override
    public String getDomain() {
        return "AOSP";
    }
}
