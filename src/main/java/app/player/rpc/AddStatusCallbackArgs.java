/*
 * Holds the one field descriptor, named cb, that send_addStatusCallback writes ahead of the
 * callback.
 */
package app.player.rpc;

import java.io.Serializable;

public final class AddStatusCallbackArgs implements Serializable {
    public static final j.a.a.l.d_2 CB_FIELD = new j.a.a.l.d_2("cb", (byte)12, (short)1);
}
