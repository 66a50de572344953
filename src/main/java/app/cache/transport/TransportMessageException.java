/*
 * A g_2 carrying only a message string.
 */
package app.cache.transport;

import j.a.a.g_2;

public class TransportMessageException extends g_2 {
    public  TransportMessageException(String str) {
        super(str);
    }
}
