/*
 * Declares one shared field descriptor named sid, with byte 11, number 1.
 */
package app.discovery.rpc;

import java.io.Serializable;

public final class SidFields implements Serializable {
    public static final j.a.a.l.d_2 SID_FIELD = new j.a.a.l.d_2("sid",
            (byte) 11, (short) 1);
}
