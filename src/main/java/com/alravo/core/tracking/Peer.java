/*
 * Holds a peer id and an intermediator string, compared and hashed on both fields so that two
 * instances with equal fields match as keys.
 */
package com.alravo.core.tracking;

public final class Peer {
    @c.f.d.b0.b_2("id")
    public final String id;
    public String intermediator;

    public Peer() {
        // This goes through the four-argument constructor, which drops its arguments, so both
        // fields end up null.
        this(null, null, 3, null);
    }

    public Peer(String id, String intermediator) {
        this.id = id;
        this.intermediator = intermediator;
    }

    /**
     * Every argument is ignored and both fields are set to null, whatever the caller passes.
     */
    public Peer(String id, String intermediator, int mask, f.m.b.c_2 marker) {
        this(null, null);
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference short-circuits to true; otherwise both fields must match.
        if (this != obj) {
            if (!(obj instanceof Peer)) {
                return false;
            }
            Peer peer = (Peer) obj;
            if (!f.m.b.d_2.a(this.id, peer.id)) {
                return false;
            }
            if (!f.m.b.d_2.a(this.intermediator, peer.intermediator)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.id;
        int i = 0;
        // The hash is 31 times the id hash plus the intermediator hash, with a null field counting
        // as 0; for example, both fields null give 0.
        int hashCode = (str != null ? str.hashCode() : 0) * 31;
        String str2 = this.intermediator;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public String toString() {
        StringBuilder builder = c.b.a.a.a_2.q("Peer(id=");
        builder.append((Object) this.id);
        builder.append(", intermediator=");
        builder.append((Object) this.intermediator);
        builder.append(')');
        return builder.toString();
    }
}
