/*
 * A j_2 built from an int and a string that also carries a byte of flags.
 */
package app.cache.transport;

import j.a.a.l.j_2;

public class TransportOptions extends j_2 {
    public byte flags;

    public TransportOptions(byte d, int e, String str) {
        super(e, str);
        this.flags = d;
    }
}
