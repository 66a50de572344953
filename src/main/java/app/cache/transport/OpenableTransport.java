/*
 * Adds a one-time exchange to a wrapped stream, run by j. The one-argument constructor makes a
 * server side and the two-argument one a client side. The client side passes 1 or 0 to N on a b_2
 * built over the delegate, depending on whether serviceRecord is set, then has that Device write
 * to it. The server side builds a Device and reads it from the b_2 only when the b_2's c call
 * returns true. The opened and written flags keep the exchange from repeating on later j calls.
 */
package app.cache.transport;

import app.discovery.rpc.Device;
import app.transport.connect.WhisperLogger;
import j.a.a.g_2;
import j.a.a.l.b_2;
import j.a.a.n.e_2;
import j.a.a.n.f_2;

public class OpenableTransport extends DelegatingStream {
    public boolean opened;
    public Device serviceRecord;
    public boolean server;
    public boolean written;

    public OpenableTransport(e_2 client) {
        super(client);
        this.opened = false;
        this.written = false;
        this.serviceRecord = null;
        this.server = true;
    }

    public OpenableTransport(e_2 client, Device serviceRecord) {
        super(client);
        this.opened = false;
        this.written = false;
        this.serviceRecord = null;
        this.server = false;
        this.serviceRecord = serviceRecord;
    }

    @Override
    public void j() throws f_2 {
        // Only the client side calls the delegate's j, and only when the delegate's i reports
        // false.
        if (!this.delegate.i() && !this.server) {
            this.delegate.j();
        }
        if (this.server) {
            if (!this.opened) {
                try {
                    b_2 protocol = new b_2(this.delegate);
                    if (protocol.c()) {
                        this.serviceRecord = new Device();
                        this.serviceRecord.read(protocol);
                    }
                    // Set only after a successful read, so later j calls return at once; if g_2 is
                    // thrown it stays false and a later j tries again.
                    this.opened = true;
                    return;
                } catch (g_2 e) {
                    WhisperLogger.error("TBridgeTransport", "Open Server Error:", (Throwable) e);
                    // The g_2 is rethrown as an f_2, the only checked type j declares, with the
                    // original kept as its cause.
                    throw new f_2("Bad read of Device", (Throwable) e);
                }
            }
            return;
        }
        if (!this.written) {
            try {
                b_2 protocol2 = new b_2(this.delegate);
                // For example, with serviceRecord set the value passed to N is 1 and the Device
                // follows; with it null the value is 0 and nothing follows.
                byte b = 0;
                if (this.serviceRecord != null) {
                    b = 1;
                }
                protocol2.N(b);
                if (this.serviceRecord != null) {
                    this.serviceRecord.write(protocol2);
                }
                // Set only after both steps succeed, so a failed exchange is attempted again on
                // the next j.
                this.written = true;
            } catch (g_2 e2) {
                WhisperLogger.error("TBridgeTransport", "Open Client Error:", (Throwable) e2);
                throw new f_2("Bad write of Device", (Throwable) e2);
            }
        }
    }
}
