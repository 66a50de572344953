package app.services.registrar;

import app.discovery.rpc.DeviceManager;

/**
 * Supplies extra groups of system services whose sids are also routed through the cache channel.
 */
public interface SystemServiceFactory
{
	/**
	 * Creates a group of factory system services for the given registrar; may return null.
	 */
	ServiceRegistryGroup createService(DeviceManager registrar);
}
