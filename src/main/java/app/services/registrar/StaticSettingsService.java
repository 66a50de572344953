/*
 * Server that always reports ready and gives every connection the DeviceManager supplied at
 * construction, doing nothing on init.
 */
package app.services.registrar;

import app.device.WhisperPlayServer;
import app.discovery.rpc.DeviceManager;
import app.discovery.rpc.DiscoveryServiceClient;
import app.transport.connect.ConnectionManager;
import j.a.a.g_2;

public class StaticSettingsService extends WhisperPlayServer<DeviceManager, DiscoveryServiceClient>
{

	/**
	 * Returned unchanged by getSettings whatever connection is passed.
	 */
	public DeviceManager settings;

	public StaticSettingsService(WhisperPlayServer.ServerConfig config, DeviceManager settings)
	{
		super(config);
		this.settings = settings;
	}

	@Override
	public void onInit(ConnectionManager<DeviceManager, DiscoveryServiceClient> con) {}

	@Override
	public DeviceManager getSettings(ConnectionManager<DeviceManager, DiscoveryServiceClient> con)
	{
		return this.settings;
	}

	@Override
	public ConnectionManager<DeviceManager, DiscoveryServiceClient> createInstance() throws g_2
	{
		return null;
	}

	@Override
	public boolean isReady()
	{
		// Ready from construction, as the settings are supplied up front.
		return true;
	}

}
