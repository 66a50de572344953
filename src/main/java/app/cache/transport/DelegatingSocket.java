/*
 * Wraps another c_2 and forwards c, d and e to it unchanged, so subclasses such as
 * TransportWrapper override only the calls they change.
 */
package app.cache.transport;

import j.a.a.n.c_2;
import j.a.a.n.f_2;

public class DelegatingSocket extends c_2 {
    public c_2 delegate;

    public DelegatingSocket(c_2 client) {
        this.delegate = client;
    }

    @Override
    public void c() {
        this.delegate.c();
    }

    @Override
    public void d() {
        this.delegate.d();
    }

    @Override
    public void e() throws f_2 {
        this.delegate.e();
    }
}
