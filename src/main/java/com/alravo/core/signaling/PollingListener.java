/*
 * Receives polling lifecycle events and batches of messages as JSON arrays.
 */
package com.alravo.core.signaling;

import com.google.gson.JsonArray;

public interface PollingListener {
    void onOpen(int ver);

    void onMessage(JsonArray msgs);

    void onError(Exception e);

    void onClose();
}
