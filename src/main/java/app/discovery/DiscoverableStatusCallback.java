/*
 * Connection listener that passes one transport's name to a discovery interface. When the
 * connection succeeds, it tells the connected discovery interface that the search is complete for
 * that name. A failed connection is only logged with its error code.
 */
package app.discovery;

import app.discovery.rpc.DiscoveryService;
import app.transport.connect.ConnectionManager;
import app.transport.connect.WhisperLogger;
import j.a.a.g_2;

public class DiscoverableStatusCallback implements ConnectionManager.ConnectionListener {

	/**
	 * Its name is the only value sent on in onSuccess.
	 */
	public final Transport registrar;

	public DiscoverableStatusCallback(RegistrarService registrarService,Transport registrar){
		this.registrar = registrar;
	}


	/**
	 * The connected object must be a DiscoveryService.DiscoveryIface, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void onSuccess(Object connectedObj) throws g_2 {
		((DiscoveryService.DiscoveryIface) connectedObj).searchComplete(registrar.getName());
	}

	@Override
	public void onFailure(int errorCode) throws g_2 {
		WhisperLogger.error("RegistrarService", "Failed to connect to discoverable complete callback: " + errorCode, null );
	}
}
