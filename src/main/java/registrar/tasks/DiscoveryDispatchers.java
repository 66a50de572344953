/*
 * Creates the lost verifier before the found verifier, because the found verifier takes it as an
 * argument, and starts with started false.
 */
package registrar.tasks;

import app.discovery.DiscoveryManager2;

public class DiscoveryDispatchers {

	public DeviceLostVerifier lostTasks;
	public DeviceFoundVerifier foundTasks;
	/**
	 * volatile, so a write from one thread is seen by reads on others.
	 */
	public volatile boolean started;
	
	public DiscoveryDispatchers(DiscoveryManager2 deviceManager ){

		lostTasks = new DeviceLostVerifier(deviceManager);
		foundTasks = new DeviceFoundVerifier(deviceManager, lostTasks);
		
		started = false;
		
	}
}
