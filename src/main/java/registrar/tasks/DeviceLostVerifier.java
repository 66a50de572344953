/*
 * Shared state for lost-device retries: a delay queue of tasks ordered by due time, a one-minute
 * retry interval used as the base delay, a task executor and the device manager.
 */
package registrar.tasks;

import app.discovery.DiscoveryManager2;
import app.transport.connect.TaskExecutor;

import java.util.Iterator;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

public class DeviceLostVerifier {

	public static final long TIMEOUT_SHORT = TimeUnit.SECONDS.toMillis(2);
	public static final long TIMEOUT_MEDIUM = TimeUnit.SECONDS.toMillis(5);
	public static final long TIMEOUT_LONG = TimeUnit.MINUTES.toMillis(1);
	
	public final TaskExecutor verifier;
	public final DelayQueue<LostDeviceTask> taskQueue;
	public final DiscoveryManager2 deviceManager;
	public final long retryInterval;
	public DeviceLostDispatcher dispatcher;		

	public DeviceLostVerifier( DiscoveryManager2 descriptor ){

		this.deviceManager = descriptor;
		this.retryInterval = DeviceLostVerifier.TIMEOUT_LONG;
		this.taskQueue = new DelayQueue<LostDeviceTask>();
		this.verifier = new TaskExecutor("DeviceLostVerifier");
	}

	/**
	 * Synchronized on this verifier, the same lock the dispatchers take around queue changes. It
	 * removes each queued task for the pair through the iterator and changes nothing when none
	 * match.
	 */
	public synchronized void removeTasks( String uuid, String channel ){
		Iterator<LostDeviceTask> it = this.taskQueue.iterator();
		while( it.hasNext() ){
			LostDeviceTask task = it.next();
			if( task.matches(uuid, channel) ){ it.remove(); }
		}
	}
}
