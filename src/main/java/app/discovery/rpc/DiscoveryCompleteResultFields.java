/*
 * Declares one shared field descriptor named success, with byte 12 and number 0.
 */
package app.discovery.rpc;

import java.io.Serializable;

public final class DiscoveryCompleteResultFields implements Serializable {
    public static final j.a.a.l.d_2 SUCCESS_FIELD = new j.a.a.l.d_2("success",
            (byte) 12, (short) 0);
}
