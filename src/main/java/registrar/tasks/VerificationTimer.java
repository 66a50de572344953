/*
 * Records when tracking of a key began and reports whether more than a set timeout has passed
 * since then.
 */
package registrar.tasks;

import app.common.util.CommonUtils;

public class VerificationTimer {

	public final long timeoutMs;
	public long lastChecked;
	
	/**
	 * The argument is used as a duration in milliseconds and stored as timeoutMs; the start time
	 * is taken now.
	 */
	public VerificationTimer( long timestampInMs ){
		if( timestampInMs < 0L ){ throw new IllegalArgumentException( CommonUtils.concatLong("Invalid timestamp=", timestampInMs) ); }
		this.timeoutMs = timestampInMs;
		this.lastChecked = System.currentTimeMillis();
	}
	
	synchronized public boolean isExpired(){
		long now = System.currentTimeMillis();
		long diff = (now - this.lastChecked);
		// A clock that went backwards resets lastChecked and counts as expired. Otherwise
		// lastChecked never changes, so once expired the timer stays expired.
		boolean backwards = (diff < 0);
		if( backwards ){ this.lastChecked = now; }
		return backwards || ((now-this.lastChecked) > this.timeoutMs);
	}
}
