/*
 * Worker thread that drains device/channel keys from the found verifier's queue, looks up each
 * device and sends it to a task executor for a reachability check. A per-key verification timer
 * throttles how often each key is checked. A failed check clears the key's timer and replaces any
 * queued lost-device retries for that pair with a fresh one, except on the cloud channel. It then
 * reports the device lost to each explorer of that channel. The shared state is the
 * verifiedDevices map and the lost delay queue, and each is locked on its owner while it changes.
 */
package registrar.tasks;

import app.common.util.CommonUtils;
import app.discovery.DiscoveryManager2;
import app.discovery.Transport;
import app.discovery.rpc.Device;
import app.transport.connect.TaskExecutor;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import j.a.a.g_2;

public class DeviceFoundDispatcher extends Thread {

	public final DeviceFoundVerifier foundQueue;
	public final DeviceLostVerifier lostQueue;
	public final DiscoveryManager2 deviceManager;
	public final TaskExecutor listener;
	
	public DeviceFoundDispatcher(DeviceFoundVerifier verifier, DeviceLostVerifier lostVerifier, TaskExecutor listener, 
			DiscoveryManager2 deviceManager) {
		super(ThreadUtils.getThreadGroup(), "DeviceFoundTaskDispatcher");
		
		this.foundQueue = verifier;
		this.lostQueue = lostVerifier;
		this.listener = listener;
		this.deviceManager = deviceManager;
	}
	
	@Override
	public void run(){
		
		// The loop ends on interrupt, seen either here or as an InterruptedException from take,
		// which sets task to null and breaks.
		for( ;!Thread.currentThread().isInterrupted(); ){
			//Retrieve next task...
			DeviceChannelKey task;
			try {
				task = this.foundQueue.taskQueue.take();
			} catch (InterruptedException ex) {
				WhisperLogger.debug("DeviceFoundVerifier", "Interrupted while waiting for next task", null);
				task = null;
			}
			if( task == null ){ break; }
			//Get device record...
			Device device = null;
			String uuid = task.uuid;
			try {
				// A lookup failure is logged and leaves device null, so the key is dropped without
				// a check.
				device = this.deviceManager.getDeviceRegistry().getDevice(uuid, true);
			} catch (g_2 ex) {
				CommonUtils.logError("Can't get device with uuid, uuid=", uuid, "DeviceFoundTaskDispatcher", null);
			}
			
			if( device != null ){

				boolean dispatch = true;
				
				DeviceFoundVerifier fv = this.foundQueue;
				// Locking fv orders this get-then-put against the removal that DeviceFoundTask
				// makes under the same lock.
				synchronized( fv ){
					VerificationTimer timer = fv.verifiedDevices.get(task);

					//Start tracking the key, or check whether its verification period has passed
					if( timer == null ){
						fv.verifiedDevices.put(task, new VerificationTimer(fv.verifyTimeout) );
					}
					else {
						dispatch = timer.isExpired();
					}
				}
				
				// If the executor is not initialized the key is dropped, but its timer stays
				// recorded.
				if( dispatch && this.listener.isInitialized() ){
					this.listener.execute(new DeviceFoundTask(device, task.channel) );
				}
			}
		}
	}
	
	public class DeviceFoundTask extends TaskExecutor.TaskRunnable {

		public final Device device;
		public final String channel;
		
		public DeviceFoundTask( Device device, String channel ){ 
			this.device = device; 
			this.channel = channel;
		}
	
		@Override
		public void runTask() {
			// Verify if device is accessible.
			boolean canConnect =  CymeRenUtil.canConnect(this.device, this.channel, 
					"cloud".equals(this.channel)? 20000 : 15000);
			WhisperLogger.debug("DeviceFoundTaskDispatcher", CommonUtils.newBuilder("device=")
			        .append(CymeRenUtil.describeDevice(this.device))
					.append(", channel=").append(this.channel)
					.append(", success=").append(canConnect).toString(), null);

			final String uuid = this.device.uuid;
			
			if( !canConnect ){

				//Forget the verification state of this device and channel.
				DeviceFoundVerifier fv = DeviceFoundDispatcher.this.foundQueue;
				synchronized( fv ){
					// With the entry removed, the next found key for this pair dispatches at once.
					fv.verifiedDevices.remove(new DeviceChannelKey(uuid, this.channel));
				}

				//Add the device into the lost queue.
				DeviceLostVerifier lv = DeviceFoundDispatcher.this.lostQueue;
				synchronized( lv ){
					//Clear previous tasks first
					lv.removeTasks(uuid, this.channel);
					if( !"cloud".equals(this.channel) ){
						lv.taskQueue.add(new LostDeviceTask(lv.retryInterval,1,uuid,this.channel));
					}
				}
				
				// Each explorer of the channel type gets deviceLost2, whether or not a retry was
				// queued.
				for( Transport d : DeviceFoundDispatcher.this.deviceManager.getExplorersOfType(this.channel) ){
					DeviceFoundDispatcher.this.deviceManager.deviceLost2(d, this.device);
				}
			}
		}
	}
}
