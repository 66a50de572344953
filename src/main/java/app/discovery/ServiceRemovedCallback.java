/*
 * Connection listener that carries one service-removed event. When the connection succeeds, it
 * passes the service, its description and its sid to the connected discovery interface's
 * serviceRemoved. A failed connection only logs the error code.
 */
package app.discovery;

import app.discovery.rpc.Device;
import app.discovery.rpc.DiscoveryService;
import app.discovery.rpc.ServiceDescription;
import app.transport.connect.ConnectionManager;
import app.transport.connect.WhisperLogger;
import j.a.a.g_2;

public class ServiceRemovedCallback implements ConnectionManager.ConnectionListener{

	public final Device service;
	public final ServiceDescription device;
	public final String sid;

	/**
	 * The three event values are stored unchanged and sent in this order on success.
	 */
	public ServiceRemovedCallback(RegistrarService registrarService, Device service, ServiceDescription device, String sid ){
		this.service = service;
		this.device = device;
		this.sid = sid;
	}


	/**
	 * The connected object must be a DiscoveryService.DiscoveryIface, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void onSuccess(Object connectedObj) throws g_2 {
		((DiscoveryService.DiscoveryIface) connectedObj).serviceRemoved(service, device, sid);
	}

	@Override
	public void onFailure(int errorCode) throws g_2 {
		WhisperLogger.error("RegistrarService", "Failed to connect to service removed callback: " + errorCode, null );
	}
}
