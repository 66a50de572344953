/*
 * Called with each network event the platform manager dispatches.
 */
package app.platform.listeners;

import app.transport.connect.ConnectionFlags;

public interface NetworkEventListener {
    void onNetworkEvent(ConnectionFlags event);
}
