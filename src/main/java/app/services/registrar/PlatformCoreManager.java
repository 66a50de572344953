/*
 * Boots, runs and shuts down the platform's service layer. setProvider sizes a pool for external
 * connections, takes the platform instance and its internal and external channels from the
 * provider, registers the system services, gathers transports by name and builds a secure and a
 * plain server router per external channel. start launches the servers of every service group and
 * hands each external router to the pool, and stop undoes this and stops discovery. Network
 * changes reach the channels, the listeners and discovery, which disables unusable channels and
 * purges pending verification entries for them. setProvider must run before start, stop or
 * getChannelFactory, since they read the fields it fills.
 */
package app.services.registrar;

import app.cache.transport.ChannelFactory;
import app.cache.transport.ConnectableTransport;
import app.cache.transport.TransportChannelFactory;
import app.cache.transport.CymeRenServerTransport;
import app.device.CallbackAwareDevice;
import app.discovery.DeviceManagerService;
import app.discovery.DiscoveryManager;
import app.discovery.DiscoveryManager2;
import app.discovery.RegistrarService;
import app.discovery.ThreadPoolServiceRouter;
import app.discovery.Transport;
import app.discovery.TransportProvider;
import app.discovery.rpc.ServiceDescription;
import app.discovery.verifier.ConnectivityVerifier;
import registrar.tasks.DeviceChannelKey;
import app.discovery.verifier.DeviceFoundTask;
import registrar.tasks.DeviceFoundVerifier;
import registrar.tasks.DeviceLostVerifier;
import registrar.tasks.LostDeviceTask;
import app.platform.Platform;
import app.platform.Platform2;
import app.platform.PlatformManager;
import app.platform.events.ListenerRegistry;
import app.platform.listeners.NetworkEventListener;
import app.transport.connect.ConnectionFlags;
import app.transport.connect.TaskExecutor;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import j.a.a.n.b_2;
import j.a.a.n.c_2;
import j.a.a.n.f_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Read back through getInstance2, which casts the shared base-class instance to this type.
 */
public class PlatformCoreManager extends PlatformManager
{
	public static final int NONE_ID = 0;

	/**
	 * Services used by the platform.
	 */
	public ServiceRegistryGroup services;

	/**
	 * Groups made by each SystemServiceFactory the configuration's service loader finds; filled in
	 * loadSystemServices and searched by getChannelFactory alongside services.
	 */
	public List<ServiceRegistryGroup> factoryServices = new LinkedList<ServiceRegistryGroup>();

	/**
	 * Holds only routers that were created, up to two per external channel (secure and plain);
	 * built by loadRouters, started in start and stopped in stop.
	 */
	public ArrayList<ThreadPoolServiceRouter> routers;

	/**
	 * Volatile so reads outside the synchronized start and stop see the latest value; start uses
	 * it to ignore repeated calls.
	 */
	public volatile boolean started;

	/**
	 * Transports of the platform configuration and of all transport providers, keyed by name.
	 */
	public Map<String, app.discovery.Transport> transportsById;

	/**
	 * Runs the router start jobs and is also passed to each router for its connections; sized in
	 * setProvider.
	 */
	public TaskExecutor externalPool;

	/**
	 * The provider cast to ServiceDirectory, so setProvider throws ClassCastException for a
	 * provider that is not one.
	 */
	public ServiceDirectory<?> platformConfig;

	/**
	 * Set the platform provider.
	 * The provider is responsible for instantiating the actual {@link Platform2} implementation,
	 * as well as the appropriate communication channels.
	 */
	@Override
	public synchronized <T extends Platform2<?>> void setProvider(Platform<T> p) 
	{
		this.platformConfig = (ServiceDirectory<?>) p;

		this.externalPool = new TaskExecutor("ExternalConnectionPool"); 

		// A fixed domain value gets a 300-thread pool; any other domain, null included, gets 100.
		if ("77646f5a4f3166637627abe998e7a1470fe72d8b430f067dafa86263f1f23f94".equals(platformConfig.getDomain()))
		{
			WhisperLogger.info3("PlatformCoreManager", "Creating externalConnectionPool with 300 threads.", null);
			
			this.externalPool.initialize(300, null, true);
		}
		else
		{
			this.externalPool.initialize(100 , null, true);
		}
		
		this.provider = p;
		// The provider is initialized before createInstance, and both channel getters take the new
		// instance, so they must follow it.
		this.provider.initialize();

		T instance = p.createInstance();
		this.platform = instance;
		p.isSecure();
		p.isReliable();

		this.channelFactories = p.getInternalChannels(instance);
		this.channels = p.getExternalChannels(instance);

		// Must precede loadRouters, because createRouter hands each router the result of
		// getRegistrar, which reads services.
		this.loadSystemServices();

		// Collect the transports of the configuration and of every transport provider
		this.transportsById = platformConfig.getServices();

		// Provider transports go into the map from getServices, so one with an existing name
		// replaces the earlier entry; a provider returning a null array adds nothing.
		final List<?> transportProviders = platformConfig.getServiceLoader().load(TransportProvider.class);
		for (Object item : transportProviders) {
			TransportProvider transportProvider = (TransportProvider) item;
			Transport[] transports = transportProvider.getTransports();
			if(transports != null) {
				for (Transport transport: transports) {
					transportsById.put(transport.getName(), transport);
				}
			}
		}

		// Built last because routers need the external channels and, for secure ones, the
		// ChannelFactory component.
		this.loadRouters();
	}

	/**
	 * A sid registered in services or in any factory group is forced onto the cache channel;
	 * otherwise the caller's channelId is used. For example, the registrar's sid yields the cache
	 * factory whatever id was asked for, while a null desc skips the check. The result is null
	 * when no factory is mapped to the id, and the lookup throws NullPointerException if services
	 * is still unset.
	 */
	@Override
	public TransportChannelFactory getChannelFactory(ServiceDescription desc, String channelId) 
	{
		// System services are reached through the cache channel
		if (desc != null)
		{
			String sid = desc.sid;
			boolean isSystem = this.services.services.containsKey(sid);
			if (!isSystem)
			{
				for (ServiceRegistryGroup config : this.factoryServices)
				{
					if (config.services.containsKey(sid))
					{
						isSystem = true;
						break;
					}
				}
			}

			if (isSystem)
			{
				channelId = "cache";
			}
		}

		return this.channelFactories.get(channelId);
	}

	/**
	 * Passes a network change to the channels, the listeners and the discovery.
	 */
	@Override
	public void dispatchNetworkEvent(ConnectionFlags event) 
	{
		// Channels and listeners learn of the change first, then discovery disables channels, and
		// last the pending verification entries of unusable transports are dropped.
		WhisperLogger.info3("PlatformManager", "onNetworkEvent " + event.toString(), null);

		for (ConnectableTransport channel : this.channels.values())
		{
			channel.addListener(event);
		}

		ListenerRegistry registry = this.listeners;
		// Listeners run while the list's lock is held; an exception from one is logged and the
		// remaining listeners still run.
		synchronized (registry.networkListeners)
		{
			for (NetworkEventListener listener : registry.networkListeners)
			{
				try
				{
					listener.onNetworkEvent(event);
				}
				catch (Exception e)
				{
					WhisperLogger.error("EventManager", "Exception when calling listener :" + listener, null);
				}
			}
		}

		// Records a metric only for events with wifiEth set.
		if (event.wifiEth)
		{
			WhisperLogger.logMetric(null, null, WhisperLogger.Metrics.LogEvent.RECORD, 0.0);
		}

		RegistrarService registrar = this.getRegistrar();
		if (registrar != null)
		{
			DiscoveryManager discoveryManager = registrar.discoveryManager;
			WhisperLogger.debug("DiscoveryManager", "onNetworkEvent " + event.toString(), null);

			final HashSet<String> idsToDrop = new HashSet<String>();
			final Collection<Transport> explorers = discoveryManager.getExplorers();

			DiscoveryManager2 discoveryManager2 = discoveryManager.discoveryManager2;
			WhisperLogger.debug("DiscoveryManager2", "onNetworkEvent: " + event, null);
			// The disabled set is rebuilt under the lock. A disconnected event disables inet and
			// cloud, a connected one without wifiEth disables only inet, and otherwise none are
			// disabled; refresh then applies the set.
			synchronized (discoveryManager2.lock)
			{
				discoveryManager2.disabledChannels.clear();
				if (!event.connected)
				{
					discoveryManager2.disabledChannels.add("inet");
					discoveryManager2.disabledChannels.add("cloud");
				}
				else if (!event.wifiEth)
				{
					discoveryManager2.disabledChannels.add("inet");
				}
				discoveryManager2.refresh();
			}

			// Every explorer is told of the change, including those then marked unusable.
			for (Transport transport : explorers)
			{
				transport.onConfigChanged(event);
				final String channelId = transport.getTransportId();

				// Transports that are no longer usable; unknown transports always count as such
				boolean unavailable;
				// cloud needs a connection, inet needs wifiEth and bt needs Bluetooth. For
				// example, connected with wifiEth false drops inet but keeps cloud. Any other
				// transport id is dropped on every event.
				if ("cloud".equals(channelId))
				{
					unavailable = !event.connected;
				}
				else if ("inet".equals(channelId))
				{
					unavailable = !event.wifiEth;
				}
				else if ("bt".equals(channelId))
				{
					unavailable = !event.bluetoothEnabled;
				}
				else
				{
					unavailable = true;
				}

				if (unavailable)
				{
					// A set, so explorers sharing an id are purged once.
					idsToDrop.add(transport.getTransportId());
				}
			}

			// Drop pending verification tasks of the unusable transports
			for (String id : idsToDrop)
			{
				ConnectivityVerifier verifier = discoveryManager.connectivityVerifier;
				if (b.t.a_2.D(id))
				{
					throw new IllegalArgumentException("Invalid transport id=" + id);
				}

				// Entries are removed through the iterator, which avoids
				// ConcurrentModificationException, while holding the verifier's lock.
				DeviceFoundVerifier foundVerifier = verifier.foundVerifier;
				synchronized (foundVerifier)
				{
					Iterator<DeviceFoundTask> foundTasks = foundVerifier.tasks.iterator();
					while (foundTasks.hasNext())
					{
						if (id.equals(foundTasks.next().transportId))
						{
							foundTasks.remove();
						}
					}
				}

				// Pending keys and the task map are purged under one lock, so neither keeps
				// entries for the dropped transport.
				DeviceLostVerifier lostVerifier = verifier.lostVerifier;
				synchronized (lostVerifier)
				{
					Iterator<DeviceChannelKey> pendingKeys = lostVerifier.pendingKeys.iterator();
					while (pendingKeys.hasNext())
					{
						if (id.equals(pendingKeys.next().transportId))
						{
							pendingKeys.remove();
						}
					}

					Iterator<Map.Entry<DeviceChannelKey, LostDeviceTask>> lostTasks = lostVerifier.tasks.entrySet().iterator();
					while (lostTasks.hasNext())
					{
						if (id.equals(lostTasks.next().getKey().transportId))
						{
							lostTasks.remove();
						}
					}
				}
			}
		}
		else
		{
			WhisperLogger.warn("PlatformCoreManager", "Explorer onNetworkEvent change ignored since registrar is null", null);
		}
	}

	@Override
	public synchronized void start() throws Exception
	{
		// Repeated calls return without effect until stop clears started.
		if (this.started)
		{
			WhisperLogger.info3("PlatformCoreManager", "Start request ignored; already started.", null);
			return;
		}

		this.started = true;

		super.start();

		WhisperLogger.info3("PlatformCoreManager", "Starting system servers...", null);

		// Start internal server routers for each service group
		if (this.factoryServices != null)
		{
			// Factory group servers start before the core group, and both before any external
			// router.
			for (ServiceRegistryGroup group : factoryServices)
			{
				group.router.startServers();
			}
		}
		this.services.router.startServers();


		// Start routers for external connections

		WhisperLogger.debug("PlatformCoreManager", "Start listening on external connections", null);

		for (ThreadPoolServiceRouter router : this.routers)
		{
			// Each external router starts asynchronously on the pool through RouterRetryTask, so
			// start returns without waiting for them to listen.
			this.externalPool.executeNamed("startRouter", new RouterRetryTask(this, router));
		}

		WhisperLogger.info3("PlatformCoreManager", "Started.", null);
	}

	@Override
	public synchronized void stop()
	{
		// Runs in reverse of start: external routers, discovery, the base class, then factory and
		// core servers.
		this.started = false;

		WhisperLogger.debug("PlatformCoreManager", "Stopping routers.", null);

		// Stop server routers of external connections.
		for (ThreadPoolServiceRouter router : this.routers)
		{
			router.stop2();
		}

		WhisperLogger.debug("PlatformCoreManager", "Stopping discovery.", null);

		// Stop discovery
		RegistrarService registrar = this.getRegistrar();
		if (registrar != null)
		{
			registrar.stopDiscovery();
		}

		super.stop();

		WhisperLogger.debug("PlatformCoreManager", "Stopping system servers.", null);

		if (this.factoryServices != null)
		{
			for (ServiceRegistryGroup config : this.factoryServices)
			{
				config.router.stopServers();
			}
		}

		this.services.router.stopServers();

		WhisperLogger.debug("PlatformCoreManager", "Stopped.", null);
	}

	/**
	 * Obtains a server transport in up to three attempts, wraps it as a secure or plain link
	 * transport and gives it the registrar, the pool and the channel name. Returns null, after
	 * logging, when no server transport results or a step throws.
	 */
	public final ThreadPoolServiceRouter createRouter(ConnectableTransport channel, boolean isSecure)
	{
		ThreadPoolServiceRouter router = null;
		String name = channel.getName();
		try 
		{
			c_2 st = createServerTransport(channel, isSecure);
			RegistrarService p = getRegistrar();
			if (st != null)
			{
				CymeRenServerTransport w = createLinkTransport(st, name, isSecure);
				router = new ThreadPoolServiceRouter(w, p, isSecure, this.externalPool, name);
				WhisperLogger.info3("PlatformCoreManager", "Loaded Service router for external transport=" + name + ", secure=" + isSecure, null);
				return router;
			}
			else
			{
				WhisperLogger.error("PlatformCoreManager", "Failed to create ServerTransport", null);
			}
		}
		catch (Exception e)
		{
			if (router != null) router.stop2();
		}

		WhisperLogger.error("PlatformCoreManager", "Failed to start service router for " + name + ", secure=" + isSecure, null);
		return null;
	}

	public final c_2 createServerTransport(ConnectableTransport st, boolean isSecure)
	{
		// Stops at the first non-null result; exceptions are logged with the attempt count and
		// swallowed, so the caller sees null only after three attempts fail.
		int retry = 0;
		c_2 socket = null;
		while (socket == null && retry < 3)
		{
			try
			{
				if (isSecure)
				{
					// Secure mode takes getConnection and plain mode getSocket from the same
					// channel.
					socket = st.getConnection();
					WhisperLogger.info3("PlatformCoreManager", "Created secure transport:" + socket, null);

					if (socket instanceof b_2)
					{
						WhisperLogger.debug("PlatformCoreManager", "  A ServerSocket with non-null content?" + (((b_2) socket).a != null), null);
					}
				}
				else
				{
					socket = st.getSocket();
				}
			}
			catch (Exception e)
			{
				WhisperLogger.warn("PlatformCoreManager", "Exception when creating server transport for channel :" + st.getName() + ": is secure? :" + isSecure
						+ ", retries="+retry, e);
			}
			retry++ ;
		}
		return socket;
	}

	/**
	 * Looks up the registrar by the sid of a freshly built registrar description; null before
	 * services is set or when no service has that sid.
	 */
	public synchronized RegistrarService getRegistrar()
	{
		final ServiceRegistryGroup group = this.services;
		if (group != null)
		{
			String sid = CymeRenUtil.createRegistrarDescription().sid;
			return (RegistrarService) group.services.get(sid);
		}
		return null;
	}

	public final void loadRouters()
	{
		WhisperLogger.debug("PlatformCoreManager", "loading routers", null);
		// Two slots per channel cover the secure and plain router each channel may get.
		this.routers = new ArrayList<ThreadPoolServiceRouter>(this.channels.size() * 2);
		// Secure routers are attempted only when a ChannelFactory component is present.
		boolean hasSecureChannels = this.hasComponent(ChannelFactory.class);
		for (ConnectableTransport channel : this.channels.values())
		{
			ThreadPoolServiceRouter secureRouter = null;

			if (hasSecureChannels)
			{
				secureRouter = createRouter(channel, true);

				if (secureRouter != null)
				{
					this.routers.add(secureRouter);
				}
			}

			ThreadPoolServiceRouter plainRouter = createRouter(channel, false);
			if (plainRouter != null)
			{
				this.routers.add(plainRouter);
			}

			// Stop if both routers failed
			if (secureRouter == null && plainRouter == null)
			{
				// A channel is stopped only when both routers failed; one router keeps it running.
				channel.stop();
			}
		}
	}

	public final CymeRenServerTransport createLinkTransport(c_2 st, String channel, boolean isSecure) throws f_2
	{
		// Secure links are built by the ChannelFactory component; plain ones are wrapped directly.
		if (isSecure)
		{
			return this.getComponent(ChannelFactory.class).createSecureSocket(st, null, channel, false, false);
		}

		// Plain channels are not encrypted
		return new CymeRenServerTransport(st, channel);
	}

	// Helpers
	public final void loadSystemServices()
	{
		WhisperLogger.info3("PlatformCoreManager", "Loading system services:", null);
		// Keyed by sid, so a later put with the same sid, including one from the configuration's
		// registrars, replaces the earlier service.
		Map systemDevices = new HashMap();

		RegistrarService registrar = new RegistrarService();
		systemDevices.put(registrar.config.sid, registrar);
		WhisperLogger.info3("PlatformCoreManager", "Registrar loaded.", null);

		CallbackAwareDevice discoveryManager = registrar.listenerManager;
		systemDevices.put(discoveryManager.config.sid, discoveryManager);
		WhisperLogger.info3("PlatformCoreManager", "ServiceDiscovery loaded.", null);


		CallbackAwareDevice deviceService = new DeviceManagerService(registrar.discoveryManager);
		systemDevices.put(deviceService.config.sid, deviceService);	
		WhisperLogger.info3("PlatformCoreManager", "DeviceManagerService loaded", null);

		// Add the services of the platform configuration as well
		systemDevices.putAll(this.platformConfig.getRegistrars());

		// The core group is built with the registrar and the value 30.
		this.services = new ServiceRegistryGroup(systemDevices, 30, registrar);

		// Factory services
		WhisperLogger.info3("PlatformCoreManager", "Loading factory system services:", null);
		final List<?> factories = platformConfig.getServiceLoader().load(SystemServiceFactory.class);
		// An exception from one factory ends the loop: groups added before it stay, later
		// factories are skipped.
		try
		{
			for (Object item : factories)
			{
				SystemServiceFactory service = (SystemServiceFactory) item;
				ServiceRegistryGroup group = service.createService(registrar);
				// A null group adds nothing.
				if (group != null)
				{
					this.factoryServices.add(group);
				}
			}
		}
		catch (Exception e)
		{
			WhisperLogger.warn("PlatformCoreManager", "Failed to load factory services", e);
		}
	}

	/**
	 * Returns the shared platform manager instance.
	 */
	public synchronized static PlatformCoreManager getInstance2()
	{
		// Throws ClassCastException if the shared instance is another PlatformManager subclass.
		return (PlatformCoreManager) PlatformManager.instance;
	}

	@Override
	public String getPlatformName()
	{
		return this.platformConfig.getPlatformName();
	}
}
