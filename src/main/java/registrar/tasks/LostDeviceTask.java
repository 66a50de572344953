/*
 * One delayed retry for a device/channel pair, suited to a DelayQueue. Its due time is fixed at
 * construction as now plus factor times interval; getDelay counts down to it and compareTo orders
 * tasks by it.
 */
package registrar.tasks;

import app.common.util.CommonUtils;
import b.t.a_2;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class LostDeviceTask implements Delayed {

	public final long dueTime;
	public final long interval;
	public final int factor;
	public final String uuid;
	public final String channel;
		
	public LostDeviceTask( long interval, int factor, String uuid, String channel ){
		if( interval < 0L ){ throw new IllegalArgumentException( CommonUtils.concatLong("Invalid confirm interval, interval=", interval) ); }
		// Factors above 4 are rejected, the same cap the lost dispatcher checks before renewing.
		if( !(factor <= 4) ){ throw new IllegalArgumentException( CommonUtils.concatStringInt("Input multiply factor exceeds maximum allowed multiple factor, factor=", factor) ); }
		if( a_2.D(uuid) ){ throw new IllegalArgumentException( CommonUtils.concatStrings("Invalid input uuid, uuid=", uuid) ); }
		if( a_2.D(channel) ){ throw new IllegalArgumentException( CommonUtils.concatStrings("Invalid input channel, channel=", channel) ); }
		// Example: interval 60000 and factor 4 give a due time 240000 ms after construction.
		this.dueTime = System.currentTimeMillis() + factor * interval;
		this.factor = factor;
		this.interval = interval;
		this.uuid = uuid;
		this.channel = channel;
	}
	
	public boolean matches( String uuid, String channel ){
		return this.uuid.equals(uuid) && this.channel.equals(channel);
	}
	
	@Override
	public long getDelay(TimeUnit unit) {
		// The result goes to zero or below once the task is due, which is when the DelayQueue
		// releases it.
		long diff = (this.dueTime - System.currentTimeMillis());
		return unit.convert(diff, TimeUnit.MILLISECONDS);
	}

	@Override
	public int compareTo(Delayed other) {
		// Only LostDeviceTask instances can be compared, so any other Delayed type in the same
		// queue throws here.
		if( !(other instanceof LostDeviceTask) ){ throw new UnsupportedOperationException(); }
		return Long.valueOf(this.dueTime).compareTo(((LostDeviceTask)other).dueTime);
	}
}
