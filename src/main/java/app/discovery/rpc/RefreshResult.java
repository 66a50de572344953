/*
 * Declares the success descriptor, id 0, that FilterServiceProcessor writes for refresh replies.
 */
package app.discovery.rpc;

import java.io.Serializable;

public final class RefreshResult implements Serializable {
    public static final j.a.a.l.d_2 SUCCESS_FIELD = new j.a.a.l.d_2("success", (byte) 2, (short) 0);
}
