/*
 * Receives signaling messages tagged with the channel name, plus open and close events.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonObject;

public interface SignalListener {
    void onMessage(JsonObject signal, String type);

    void onOpen();

    void onClose();
}
