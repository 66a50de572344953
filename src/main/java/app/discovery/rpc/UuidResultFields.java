/*
 * Declares one shared field descriptor named uuid, with byte 11, number 1.
 */
package app.discovery.rpc;

import java.io.Serializable;

public final class UuidResultFields implements Serializable {
    public static final j.a.a.l.d_2 UUID_FIELD = new j.a.a.l.d_2("uuid",
            (byte) 11, (short) 1);
}
