/*
 * Contract for a signaling channel: connect and reconnect, send signals or rejects to peers,
 * report open and closed state, and close or destroy it, with events going to a SignalListener.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonObject;

public interface Signaling {
    boolean isOpen();

    boolean isBackupConnected();

    boolean isClosed();

    String getName();

    void setListener(SignalListener listener);

    void connect();

    void reconnect();

    void sendSignal(String toPeerId, JsonObject data, String type);

    void sendReject(String id, String msg, boolean fatal, String hash);

    void destroy();

    void close();
}
