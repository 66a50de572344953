/*
 * Wraps an e_2 and forwards its calls to the public delegate, with two additions: k and l turn an
 * f_2 whose a field is 4 into a -1 return instead of throwing, and a, c and i tolerate a null
 * delegate.
 */
package app.cache.transport;

import j.a.a.n.e_2;
import j.a.a.n.f_2;

public class DelegatingStream extends e_2 {
    public e_2 delegate;

    public DelegatingStream(e_2 transport) {
        this.delegate = transport;
    }

    @Override
    public int k(byte[] bytes, int off, int len) throws f_2 {
        try {
            return this.delegate.k(bytes, off, len);
        } catch (f_2 e) {
            // Only code 4 is converted; for example an f_2 with a == 4 from the delegate yields -1
            // here, while one with a == 1 is rethrown to the caller.
            if (e.a == 4) {
                return -1;
            }
            throw e;
        }
    }

    @Override
    public int l(byte[] bytes, int off, int len) throws f_2 {
        try {
            return this.delegate.l(bytes, off, len);
        } catch (f_2 e) {
            if (e.a == 4) {
                return -1;
            }
            throw e;
        }
    }

    @Override
    public void a() {
        if (this.delegate != null) {
            // Any exception from the delegate's c call is swallowed so that its a call still runs
            // afterwards.
            try {
                this.delegate.c();
            } catch (Exception e) {
            }
            this.delegate.a();
        }
    }

    @Override
    public void b(int timeout) {
        this.delegate.b(timeout);
    }

    @Override
    public void c() throws f_2 {
        if (this.delegate != null) {
            this.delegate.c();
        }
    }

    @Override
    public byte[] d() {
        return this.delegate.d();
    }

    @Override
    public int e() {
        return this.delegate.e();
    }

    @Override
    public int f() {
        return this.delegate.f();
    }

    @Override
    public boolean i() {
        // A missing delegate reports false instead of throwing a NullPointerException.
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.i();
    }

    @Override
    public void n(byte[] bytes, int off, int len) throws f_2 {
        this.delegate.n(bytes, off, len);
    }
}
