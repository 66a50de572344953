/*
 * Supplies the transports for the cache channel. Both socket methods lazily create one
 * CacheTransport, keep it in a static field and return that same instance to every caller. Both
 * stream methods return a new CacheChannel named by the topic id. Ordering against other factories
 * goes through getDescriptor, whose lazily created ChannelProperties carries high priority.
 */
package app.cache.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class CacheTransportFactory implements TransportChannelFactory {

	public static CacheTransport sharedTransport = null;
    public ChannelProperties priorities;

	public TServerTransport openSocket(String channelId,
								 int options) throws TTransportException {
		if (sharedTransport == null)
			sharedTransport = new CacheTransport();
		return sharedTransport;

	}

	public TServerTransport openAlternateSocket(
			String channelId, int options)
			throws TTransportException {
		if (sharedTransport == null)
			sharedTransport = new CacheTransport();
		return sharedTransport;

	}

	public void start() {
	}

	public void stop() {
	}

	/**
	 * The argument is cast to ManagedTransport, so any other type throws ClassCastException; the
	 * order then follows ChannelProperties.compareTo on the two descriptors.
	 */
	public int compareTo(Object arg0) {
		ManagedTransport other = (ManagedTransport) arg0;
		return this.getDescriptor().compareTo(other.getDescriptor());
	}

	public TTransport openStream(String topicId,
												int options)
			throws TTransportException {
		return new CacheChannel(topicId);
	}

	public TTransport openAlternateStream(
			String topicId, int options)
					throws TTransportException {
		return new CacheChannel(topicId);

		
	}

	public boolean isAvailable() {
		return true;
	}

	public String getName() {
		return "cache";
	}

	public ChannelProperties getDescriptor() {
        if(priorities == null){
            priorities = new ChannelProperties();
            priorities.setPriority(ChannelProperties.PRIORITY_HIGH);
        }
		return priorities;
	}

}
