package app.cache.transport;

import java.util.Hashtable;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Transport for the cache channel; it is always open but can't be read
 * from or written to.
 */
public class CacheChannel extends TTransport {

	/**
	 * Shared by all instances and not used in this class.
	 */
	public static final Hashtable<String, Object> channels = new Hashtable<String, Object>();
	public String name = null;

	public CacheChannel(String channelId) {
		// Save the channel ID.
		name = channelId;
	}

	public boolean isOpen() {
		return true;
	}

	public void open() throws TTransportException {
		// This is OK.
	}

	public void close() {
		// This is okay.
	}

	/**
	 * Any read or write throws, because no data moves over this channel.
	 */
	public int read(byte[] buf, int off, int len) throws TTransportException {
		throw new TTransportException("Should not be read!!");
	}

	public void write(byte[] buf, int off, int len) throws TTransportException {
		throw new TTransportException("Should not be written to!!");
	}

}
