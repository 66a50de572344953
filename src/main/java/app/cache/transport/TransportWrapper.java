/*
 * A socket wrapper whose b call wraps the delegate's a result in a server-side OpenableTransport
 * and runs that transport's j exchange before returning it.
 */
package app.cache.transport;

import j.a.a.n.c_2;
import j.a.a.n.e_2;
import j.a.a.n.f_2;

public class TransportWrapper extends DelegatingSocket {
    public TransportWrapper(c_2 transport) {
        super(transport);
    }

    @Override
    public e_2 b() throws f_2 {
        OpenableTransport ts = new OpenableTransport(this.delegate.a());
        ts.j();
        return ts;
    }
}
