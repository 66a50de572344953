/*
 * A server transport that accepts listen and close calls without doing anything and refuses every
 * accept by throwing, so it never yields a connection.
 */
package app.cache.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class CacheTransport extends TServerTransport {

	public void close() {
		// This is fine.
	}

	public void listen() throws TTransportException {
		// Just say yes.
	}
	
	public TTransport acceptImpl()
			throws TTransportException {
		throw new TTransportException("Can't accept connections with this transport.");
	}



}
