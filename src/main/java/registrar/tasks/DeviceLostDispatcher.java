/*
 * Worker thread that takes lost-device retry tasks from the lost verifier's delay queue as each
 * comes due and runs it on a task executor. Each run re-reads the device's filtered record and
 * drops the pair's queued tasks if the device or channel is gone. Otherwise it checks
 * reachability. Success reports the device found to that channel's explorers. Failure queues a
 * retry with double the factor, until the factor would pass 4. Queue changes happen under the lost
 * verifier's lock, which removeTasks also takes.
 */
package registrar.tasks;

import app.common.util.CommonUtils;
import app.discovery.DeviceServicesRecord;
import app.discovery.DiscoveryManager2;
import app.discovery.DiscoveryStore;
import app.discovery.Transport;
import app.discovery.rpc.Device;
import app.transport.connect.TaskExecutor;
import app.transport.connect.ThreadUtils;
import app.transport.connect.CymeRenUtil;
import app.transport.connect.WhisperLogger;
import b.t.a_2;

import java.util.Iterator;

public class DeviceLostDispatcher extends Thread {

	public final DeviceLostVerifier lostQueue;
	public final DiscoveryManager2 deviceManager;
	public final TaskExecutor verifier;
	
	public DeviceLostDispatcher(DeviceLostVerifier verifier, DiscoveryManager2 deviceManager,
			TaskExecutor taskVerifier) {
		super(ThreadUtils.getThreadGroup(), "DeviceLostTaskDispatcher");

		this.lostQueue = verifier;
		this.deviceManager = deviceManager;
		this.verifier = taskVerifier;
	}
	
	public class DeviceLostTask extends TaskExecutor.TaskRunnable {

		public final LostDeviceTask task;
		public DeviceLostTask( LostDeviceTask task ){
			this.task = task;
		}

		@Override
		public void runTask() {
			final String uuid = this.task.uuid;
			final String channel = this.task.channel;

			Device device = null;
			DiscoveryStore registry = DeviceLostDispatcher.this.lostQueue.deviceManager.getDeviceRegistry();
			// The lookup runs under the registry's own lock; when a_2.D returns true for the uuid,
			// the lookup is skipped and device stays null.
			synchronized( registry ){
				if( !a_2.D(uuid) ){
					DeviceServicesRecord dsr = registry.getEntry(uuid);
					if( dsr != null ){ device = dsr.buildFilteredRecord(); }
				}
			}
			
			// A record lacking this channel is treated the same as a missing record.
			if( device == null || device.getChannelCount() == 0 || !device.channels.containsKey(channel) ){
				device = null;
			}

			if( device == null){
				// No retry is queued after this, so the pair's retry chain ends.
				DeviceLostDispatcher.this.lostQueue.removeTasks(uuid, channel);
				return;
			}
			
			// Verify if device is accessible.
			boolean canConnect =  CymeRenUtil.canConnect(device, channel, 30000);
			WhisperLogger.debug("DeviceLostTaskDispatcher", CommonUtils.newBuilder("device=")
					.append(CymeRenUtil.describeDeviceRoutes(device))
					.append(", channel=").append(channel)
					.append(", success=").append(canConnect).toString(), null);

			if( canConnect ){						
				//Report the device as found to the explorers of this channel.
				for( Transport d : DeviceLostDispatcher.this.deviceManager.getExplorersOfType(channel) ){
					DeviceLostDispatcher.this.deviceManager.deviceFound2(d, device);
				}
			}
			else {
				// Queue a new task with a doubled multiply factor, unless the maximum
				// factor is exceeded or a task for this device and channel is already queued.

				LostDeviceTask renewed = null;
				DeviceLostVerifier verifier = DeviceLostDispatcher.this.lostQueue;
				synchronized( verifier ){
					LostDeviceTask current = this.task;
					// Example with retryInterval 60000: the first task (factor 1) comes due after
					// 60 s. A failure queues factor 2, due 120 s later, and another failure queues
					// factor 4, due 240 s later. A further failure gives 8, which exceeds 4, so
					// nothing is queued. LostDeviceTask's constructor would throw for 8 anyway.
					int multiplyfactor = 2*current.factor;
					boolean allowed = (multiplyfactor <= 4);//Maximum allowed multiply factor
					if(allowed){
						renewed = new LostDeviceTask(current.interval, multiplyfactor, current.uuid, current.channel );
					}
					
					if( renewed != null ){
						String theUuid = renewed.uuid;
						String theChannel = renewed.channel;
			
						boolean found = false;
						// Scanning under the verifier lock keeps this check-then-add atomic with
						// removeTasks and the found path's enqueue, so a pair gets no second
						// pending task here.
						Iterator<LostDeviceTask> it = verifier.taskQueue.iterator();
						while( it.hasNext() ){
							LostDeviceTask t = it.next();
							if( t.matches(theUuid, theChannel) ){ found = true; break; }
						}
						
						if( !found ){
							verifier.taskQueue.add(renewed);
						}
					}
				}
			}
		}
	}

	@Override
	public void run(){

		for( ;!Thread.currentThread().isInterrupted(); ){
			//Retrieve next task...
			LostDeviceTask task;
			try {
				// take blocks until the earliest task's delay has passed, so tasks leave in
				// due-time order.
				task = this.lostQueue.taskQueue.take();
			} catch (InterruptedException ex) {
				WhisperLogger.debug("DeviceLostVerifier", "Interrupted while waiting for next task", null);
				task = null;
			}
			if( task == null ){ break; }
			
			// If the executor is not initialized, the task is dropped and never renewed.
			if( this.verifier.isInitialized() ){
				this.verifier.execute(new DeviceLostTask(task));
			}
		}
	}
}
