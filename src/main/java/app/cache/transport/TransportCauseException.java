/*
 * A g_2 built only from a cause, for wrapping another Throwable.
 */
package app.cache.transport;

import j.a.a.g_2;

public class TransportCauseException extends g_2 {
    public  TransportCauseException(Throwable th) {
        super(th);
    }
}
