/*
 * Shared state for device-found verification: a blocking queue of device/channel keys, a
 * concurrent map of per-key timers, a 30-second verify timeout, a task executor and links to the
 * device manager and lost verifier. collectChannels turns a device list into the keys to check.
 */
package registrar.tasks;

import app.discovery.DiscoveryManager2;
import app.discovery.rpc.Device;
import app.transport.connect.TaskExecutor;
import app.transport.connect.CymeRenUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DeviceFoundVerifier {

	public static final long TIMEOUT_SHORT = TimeUnit.SECONDS.toMillis(2);
	public static final long TIMEOUT_MEDIUM = TimeUnit.SECONDS.toMillis(5);
	public static final long TIMEOUT_LONG = TimeUnit.SECONDS.toMillis(30);
	

	public Thread thread;
	public final TaskExecutor verifier;
	public final BlockingQueue<DeviceChannelKey> taskQueue;
	/**
	 * Entries are inserted by DeviceFoundDispatcher's loop and removed by DeviceFoundTask after a
	 * failed check, both while locking this verifier.
	 */
	public final Map<DeviceChannelKey,VerificationTimer> verifiedDevices;
	public final DiscoveryManager2 deviceManager;
	public final DeviceLostVerifier lostVerifier;
	public final long verifyTimeout;
	
	public DeviceFoundVerifier( DiscoveryManager2 descriptor, DeviceLostVerifier lostVerifier ){

		this.taskQueue = new LinkedBlockingQueue<DeviceChannelKey>();
		this.verifiedDevices = new ConcurrentHashMap<DeviceChannelKey,VerificationTimer>();
		this.verifyTimeout = TIMEOUT_LONG;

		this.deviceManager = descriptor;
		this.lostVerifier = lostVerifier;
		this.verifier = new TaskExecutor("DeviceFoundVerifier");
	}	
	
	/**
	 * Skips local devices, devices with no channels and the "wfd" channel of the rest; the set
	 * merges duplicate pairs through DeviceChannelKey equality. Example: two records with one uuid
	 * and channels "cloud" and "wfd" yield the single key (uuid, "cloud"). An empty list gives an
	 * empty set.
	 */
	public final Set<DeviceChannelKey> collectChannels(List<Device> list ){
		
		//collects the channels to verify, skipping local devices and "wfd"
		Set<DeviceChannelKey> tasks = new HashSet<DeviceChannelKey>();
		for( Device record : list ){
			
			if( CymeRenUtil.isLocalDevice(record) || record.getChannelCount() == 0 ){ continue; }
			
			for( String channel : record.channels.keySet() ){
				if( "wfd".equals(channel) ){ continue; }
				tasks.add(new DeviceChannelKey(record.uuid, channel));
			}
		}
		
		return tasks;
	}

}
