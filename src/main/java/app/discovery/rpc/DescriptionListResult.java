/*
 * Declares only one field descriptor: success, with id 0 and type code 15.
 */
package app.discovery.rpc;

import java.io.Serializable;

public final class DescriptionListResult implements Serializable {
    public static final j.a.a.l.d_2 SUCCESS_FIELD = new j.a.a.l.d_2("success", (byte) 15, (short) 0);
}
